/*
 * Emails a PDF file as an attachment: each method builds a MIME message whose first part is a
 * plain-text note naming the contract's customer and whose second part is the file. It sends the
 * message over SMTP to the contract's email address, then deletes the file and confirms with a
 * dialog. send reaches the contract through a Paymentsummary and puts the payment date in the
 * subject, while sendSOA takes the contract directly and logs in to the server. A
 * MessagingException is only logged: the file stays in place and no dialog appears.
 */
package common;

import entity.Contract;
import entity.Paymentsummary;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;

public class SendToEmail {

	/**
	 * The SMTP host, port and sender come from the system properties mail.smtp.host,
	 * mail.smtp.port and mail.from (by default mail.example, 1025 and no sender). The subject
	 * carries the payment date, and the PDF file is deleted only after a successful send.
	 */
	public static void send(Paymentsummary ps, File file) {
		try {

			String host = System.getProperty("mail.smtp.host", "mail.example");
			// A port property that is not a number throws NumberFormatException, which the catch
			// below does not handle, so it reaches the caller.
			int port = Integer.parseInt(System.getProperty("mail.smtp.port", "1025"));
			String from = System.getProperty("mail.from", "");

			// These are the JVM-wide system properties, so the two settings put here stay set for
			// all later code in the process.
			Properties props = System.getProperties();
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.transport.protocol", "smtp");

			// getDefaultInstance creates the shared session on its first call and returns that
			// same session afterwards, so properties changed after the first call do not reach it.
			Session session = Session.getDefaultInstance(props);
			MimeMessage message = new MimeMessage(session);

			message.setFrom(new InternetAddress(from));
			message.setSender(new InternetAddress(from));
			StringBuilder str = new StringBuilder();
			// The payment date is formatted as month/day/year after the fixed subject text.
			str.append("Official Receipt ").append(new SimpleDateFormat("MM/dd/yyyy").format(ps.getPaymentDate()));

			message.setSubject(str.toString());

			MimeBodyPart messageBodyPart = new MimeBodyPart();
			StringBuilder bodyText = new StringBuilder();

			// A null contract or customer name ends in a NullPointerException, which the catch
			// does not handle.
			String customer = ps.getContractNo().getCustomerName().toString();
			bodyText.append("To: ").append(customer).append("\r\n\r\n");

			bodyText.append("\r\n\r\n").append("Kindly see attached Acknowledgement Receipt.").append("\r\n\r\n");

			Multipart multipart = new MimeMultipart();
			// The text part is added first, so it comes before the attachment; its text is set
			// further down, which still reaches the message because the multipart holds this same
			// part object.
			multipart.addBodyPart(messageBodyPart);

			MimeBodyPart att1 = new MimeBodyPart();
			// FileDataSource reads the file when the message is written out, so the file must
			// still exist at send time; the attachment keeps the file's own name.
			DataSource source = new FileDataSource(file);
			att1.setDataHandler(new DataHandler(source));
			att1.setFileName(file.getName());
			multipart.addBodyPart(att1);

			bodyText.append("\r\n\r\n").append("Note: This is a system generated message.");

			messageBodyPart.setText(bodyText.toString());

			message.setContent(multipart);

			// The email string is parsed as an address list, so several comma-separated addresses
			// all become TO recipients.
			message.setRecipients(Message.RecipientType.TO, ps.getContractNo().getEmail());

			// The connection is closed even when sending fails.
			try (Transport transport = session.getTransport()) {
				transport.connect(host, port, "", "");
				// The recipients are passed again because sendMessage delivers only to the
				// addresses it is given.
				transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
			}
			System.gc();

			file.delete();
			JOptionPane.showMessageDialog(null, "Email successfully sent.");
		} catch (MessagingException ex) {
			Logger.getLogger(SendToEmail.class.getName()).log(Level.SEVERE, null, ex);
		}

	}
	
	/**
	 * Same flow as send, but the recipient and customer name come straight from the contract, and
	 * the connection logs in with STARTTLS enabled; host, port and sender come from the same
	 * system properties (by default smtp.gmail.com, 587 and sender@mail.example), the login from
	 * mail.user and mail.password (by default sender@mail.example and YOUR_PASSWORD).
	 */
	public static void sendSOA(Contract contract, File file) {
		try {

			String host = System.getProperty("mail.smtp.host", "smtp.gmail.com");
			int port = Integer.parseInt(System.getProperty("mail.smtp.port", "587"));
			String username = System.getProperty("mail.user", "sender@mail.example");
			String password = System.getProperty("mail.password", "YOUR_PASSWORD");
			String from = System.getProperty("mail.from", "sender@mail.example");

			Properties props = System.getProperties();
			props.put("mail.smtp.starttls.enable", "true");
			props.put("mail.transport.protocol", "smtp");

			Session session = Session.getDefaultInstance(props);
			MimeMessage message = new MimeMessage(session);

			message.setFrom(new InternetAddress(from));
			message.setSender(new InternetAddress(from));
			StringBuilder str = new StringBuilder();
			str.append("Statement of Account ");

			message.setSubject(str.toString());

			MimeBodyPart messageBodyPart = new MimeBodyPart();
			StringBuilder bodyText = new StringBuilder();

			String customer = contract.getCustomerName().toString();
			bodyText.append("To: ").append(customer).append("\r\n\r\n");

			bodyText.append("\r\n\r\n").append("Kindly see attached SOA.").append("\r\n\r\n");

			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);

			MimeBodyPart att1 = new MimeBodyPart();
			DataSource source = new FileDataSource(file);
			att1.setDataHandler(new DataHandler(source));
			att1.setFileName(file.getName());
			multipart.addBodyPart(att1);

			bodyText.append("\r\n\r\n").append("Note: This is a system generated message.");

			messageBodyPart.setText(bodyText.toString());

			message.setContent(multipart);

			// The contract's email string is parsed as an address list, as in send.
			message.setRecipients(Message.RecipientType.TO, contract.getEmail());

			try (Transport transport = session.getTransport()) {
				// A refused login throws a MessagingException here; it is logged and the file is
				// not deleted.
				transport.connect(host, port, username, password);
				transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
			}
			System.gc();

			file.delete();
			JOptionPane.showMessageDialog(null, "Email successfully sent.");
		} catch (MessagingException ex) {
			Logger.getLogger(SendToEmail.class.getName()).log(Level.SEVERE, null, ex);
		}

	}
}
