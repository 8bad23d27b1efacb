/*
 * Fills compiled JasperReports templates from the classpath folder report/ using the database
 * connection behind a JPA EntityManager. The result is then shown in a viewer window, printed as
 * plain text on the default printer, or written to a PDF file. The public methods build a
 * parameter map for one report and hand it to loadReport, printReportLX300 or getPDF. Those three
 * share one pattern: when the EntityManager has no active transaction they begin one for the fill
 * and roll it back at the end, and a transaction the caller already opened is left as it is.
 * Several methods also turn a yyyyMM period into the month before it, passed as a previous
 * parameter.
 */
package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

public class ReportLoader {

	/***
	 * Main method to load report from jasper file resource
	 * 
	 * @param reportName
	 *            report name
	 * @param map
	 *            report parameter
	 * @param em
	 *            Entity Manager
	 * @throws JRException
	 */

	public static void loadReport(String reportName, HashMap map, EntityManager em) throws JRException {

		// The entry is added to the caller's own map object, so a map reused for later calls still
		// holds it.
		map.put("SUBREPORT_DIR", "report/");
		boolean rollback = false;
		// The flag records whether this call owns the transaction; only then is it rolled back, so
		// an open transaction of the caller is neither ended nor undone here.
		if (!em.getTransaction().isActive()) {
			em.getTransaction().begin();
			rollback = true;
		}
		try {
			// The template is a compiled .jasper file found on the system class path under
			// report/; for example, reportName RentBill reads report/RentBill.jasper.
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));
			// The report's queries run on the JDBC connection obtained from the EntityManager
			// through unwrap, with the map entries as report parameters.
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map,
					em.unwrap(java.sql.Connection.class));
			// Passing false keeps the viewer from exiting the application when its window is
			// closed; the filled report is already held in memory, so the rollback below does not
			// affect what is shown.
			JasperViewer.viewReport(jasperPrint, false);
		} finally {
			// Also reached when loading or filling throws, so the transaction opened above ends.
			if (rollback) {
				em.getTransaction().rollback();
			}
		}

	}

	/**
	 * Fills the report, writes it as plain text to a temporary file and sends that file to the
	 * default printer. A failure, such as no default printer, reaches the caller as a JRException,
	 * and a transaction begun here is rolled back either way.
	 */
	private static void printReportLX300(String reportName, HashMap map, EntityManager em) throws JRException {
		boolean rollback = false;
		try {
			// Unlike loadReport, the transaction check sits inside the try, so a failure to begin
			// is also wrapped in a JRException; the flag then stays false and nothing is rolled
			// back.
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
				rollback = true;
			}
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map,
					em.unwrap(java.sql.Connection.class));
			// The text export goes to a new temporary file in the system temp folder, which
			// printFile deletes after printing.
			File out = File.createTempFile("temp", ".txt");
			JRTextExporter exporter = new JRTextExporter();
			exporter.setParameter(JRTextExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRTextExporterParameter.OUTPUT_FILE, out);
			// Each text character stands for a cell of 5 by 15 report units, and the page size
			// divided by these gives the text grid; for example, a 600-unit-wide page becomes 120
			// columns.
			exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, 5f);
			exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, 15f);
			exporter.exportReport();
			printFile(out);
		} catch (JRException e) {
			// A JRException is rethrown as is so it is not wrapped twice; any other exception,
			// such as a PrintException or IOException from printFile, becomes a JRException below.
			throw e;
		} catch (Exception e) {
			throw new JRException(e);
		} finally {
			if (rollback) {
				em.getTransaction().rollback();
			}
		}

	}

	/**
	 * Sends the file's bytes to the default print service and then deletes the file.
	 */
	private static void printFile(File out) throws PrintException, IOException {
		// AUTOSENSE leaves it to the print service to detect the content type of the byte stream,
		// and the empty attribute set requests the service's default settings.
		DocFlavor format = DocFlavor.INPUT_STREAM.AUTOSENSE;
		PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
		DocPrintJob job = defaultService.createPrintJob();
		// The stream is closed before the delete below, which could fail on some platforms while
		// the file is still open.
		try (FileInputStream fin = new FileInputStream(out)) {
			Doc doc = new SimpleDoc(fin, format, null);
			job.print(doc, pras);
		}
		out.delete();
	}

	/**
	 * Fills the report as loadReport does but exports it to a PDF named after the report in the
	 * system temp folder, for example RentBill to tmpdir/RentBill.pdf, replacing any earlier file
	 * of that name, and returns that file.
	 */
	public static File getPDF(String reportName, HashMap map, EntityManager em) throws JRException {
		// The value stays null only when an exception is thrown, so a normal return always carries
		// the written file.
		File output = null;
		map.put("SUBREPORT_DIR", "report/");
		String temp =System.getProperty("java.io.tmpdir");
		boolean rollback = false;
		if (!em.getTransaction().isActive()) {
			em.getTransaction().begin();
			rollback = true;
		}
		try {
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map,
					em.unwrap(java.sql.Connection.class));
			JasperExportManager.exportReportToPdfFile(jasperPrint,temp+"/"+reportName + ".pdf");
			output=new File(temp+"/"+reportName+".pdf");
		} finally {
			if (rollback) {
				em.getTransaction().rollback();
			}
		}
		return output;
	}

	/**
	 * Each method from here puts its values into a fresh map under these exact key names and opens
	 * the named template with loadReport.
	 */
	public static void showOfficialReceipt(String paymentNo, EntityManager em) throws JRException, IOException {

		HashMap map = new HashMap();
		map.put("paymentNo", paymentNo);
		loadReport("OfficialReceipt", map, em);
	}

	public static void showRentBill(String contractNo, String period, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("contractNo", contractNo);
		map.put("period", period);
		loadReport("RentBill", map, em);
	}

	public static void showAdvanceBill(String contractNo, String period, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("contractNo", contractNo);
		map.put("period", period);
		loadReport("AdvanceBill", map, em);
	}

	public static void showUtilityBill(String contractNo, String period, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("contractNo", contractNo);
		map.put("period", period);
		loadReport("UtilityBill", map, em);
	}

	public static void showWaterBill(String contractNo, String period, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("contractNo", contractNo);
		map.put("period", period);
		loadReport("WaterBill", map, em);
	}

	public static void showBill(String contractNo, String period, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("contractNo", contractNo);
		map.put("period", period);
		loadReport("Bill", map, em);
	}
        
         /**
          * Prints the Bill template as text rather than viewing it; besides contract and period it
          * passes the text form of LoginInfo.getUser() and the previous month.
          */
         public static void printBill(String contractNo, String period, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("contractNo", contractNo);
		map.put("period", period);
                map.put("user", LoginInfo.getUser().toString());
                Calendar cal = Calendar.getInstance();
                // first of the month so the month arithmetic cannot overflow
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // The period must be yyyyMM: the first four characters give the year and the rest
                // the month, which Calendar counts from 0, hence the -1. For 202401 the calendar
                // is set to January 2024 and moved back one month, so previous becomes 202312. A
                // shorter or non-numeric period throws before any transaction is begun.
                cal.set(Calendar.YEAR, Integer.parseInt(period.substring(0, 4)));
                // Calendar is lenient by default, so a month of 13 is not rejected: it rolls into
                // January of the next year, and previous becomes December of the given year.
                cal.set(Calendar.MONTH, Integer.parseInt(period.substring(4))-1);
                cal.add(Calendar.MONTH, -1);                
                // Only year and month are formatted, so the time of day left by getInstance has no
                // effect.
                map.put("previous", new SimpleDateFormat("yyyyMM").format(cal.getTime()));
		printReportLX300("Bill", map, em);
	}
	/**
	 * Uses the same previous-month step as printBill, but shown in the viewer and with the company
	 * code as an extra parameter.
	 */
	public static void showSummary(String period, String companyCode, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("period", period);
		map.put("companyCode", companyCode);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, Integer.parseInt(period.substring(0, 4)));
                cal.set(Calendar.MONTH, Integer.parseInt(period.substring(4))-1);
                cal.add(Calendar.MONTH, -1);                
                map.put("previous", new SimpleDateFormat("yyyyMM").format(cal.getTime()));
		loadReport("BillSummary", map, em);
	}
        
        /**
         * Prints the BillSummary template as text with period and previous; no companyCode entry
         * is put here.
         */
        public static void printSummary(String period, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("period", period);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, Integer.parseInt(period.substring(0, 4)));
                cal.set(Calendar.MONTH, Integer.parseInt(period.substring(4))-1);
                cal.add(Calendar.MONTH, -1);                
                map.put("previous", new SimpleDateFormat("yyyyMM").format(cal.getTime()));
		printReportLX300("BillSummary", map, em);
	}
        
        /**
         * These two methods work like showSummary and printSummary with the same parameters, but
         * use the ReadingSummary template.
         */
        public static void showReading(String period, String companyCode, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("period", period);
		map.put("companyCode", companyCode);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, Integer.parseInt(period.substring(0, 4)));
                cal.set(Calendar.MONTH, Integer.parseInt(period.substring(4))-1);
                cal.add(Calendar.MONTH, -1);                
                map.put("previous", new SimpleDateFormat("yyyyMM").format(cal.getTime()));
		loadReport("ReadingSummary", map, em);
	}
        
        public static void printReading(String period, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		map.put("period", period);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, Integer.parseInt(period.substring(0, 4)));
                cal.set(Calendar.MONTH, Integer.parseInt(period.substring(4))-1);
                cal.add(Calendar.MONTH, -1);                
                map.put("previous", new SimpleDateFormat("yyyyMM").format(cal.getTime()));
		printReportLX300("ReadingSummary", map, em);
	}

	public static void showPaymentsByMonth(int year, EntityManager em) throws JRException {

		HashMap map = new HashMap();
		// The int is boxed to an Integer parameter.
		map.put("year", year);
		loadReport("PaymentsByMonth", map, em);
	}
	public static void showStatementOfAccount(Date date, EntityManager em) throws JRException, IOException {

		HashMap map = new HashMap();
		// The two images are added as BufferedImage parameters next to the date.
		map.put("date", date);
		// The images are read from the classpath, and ImageIO closes the streams it opens; if a
		// resource is missing, the URL is null and ImageIO.read throws.
		map.put("BF", javax.imageio.ImageIO.read(ClassLoader.getSystemResource("report/bf.png")));
		map.put("Logo", javax.imageio.ImageIO.read(ClassLoader.getSystemResource("report/logobrown.png")));
		loadReport("StatementOfAccount", map, em);
	}

	public static void showUnpaidSOA(EntityManager em, Date startOfYear, Date lastMonth) throws JRException, IOException {

		HashMap map = new HashMap();
		// The date key is present with a null value, so the template receives null for it.
		map.put("date", null);
		map.put("fromDate", startOfYear);
		map.put("toDate", lastMonth);
		loadReport("UnpaidSOA", map, em);
	}

	public static void showTenants(Integer year, EntityManager em) throws JRException {

		HashMap map = new HashMap<>();
		map.put("Year", year);
		loadReport("Tenants", map, em);
	}

	public static void showReviewedPayments(Date start, Date end, EntityManager em) throws JRException {

		HashMap<String, Date> map = new HashMap<>();
		map.put("dateFrom", start);
		map.put("dateTo", end);
		loadReport("ReviewedPayments", map, em);
	}

	/**
	 * Here and in the methods that follow, a failing report shows its error in a message instead
	 * of the report.
	 */
	public static void showCustomerRates(Date date, EntityManager em) {
		try {
			HashMap map = new HashMap<>();
			map.put("date", date);
			loadReport("CustomerRates", map, em);
		} catch (Exception e) {
			// If the exception has no message, the dialog text ends in null.
			JOptionPane.showMessageDialog(null, "Cannot show the report: " + e.getMessage());
		}

	}

	public static void showContractEnd(Date startdate, Date enddate, EntityManager em) {
		try {
			HashMap map = new HashMap<>();
			map.put("startDate", startdate);
			map.put("endDate", enddate);
			loadReport("ContractEnd", map, em);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Cannot show the report: " + e.getMessage());
		}

	}

	public static void showTotalRental(Date date, boolean total, EntityManager em) {
		try {
			HashMap map = new HashMap<>();
			map.put("date", date);
			// The boolean is boxed to a Boolean parameter.
			map.put("total", total);
			loadReport("TotalRental", map, em);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Cannot show the report: " + e.getMessage());
		}

	}

	public static void showLackingChecks(Date startDate, Date endDate, EntityManager em) {
		try {
			HashMap map = new HashMap<>();
			map.put("startDate", startDate);
			map.put("endDate", endDate);
			loadReport("LackingChecks", map, em);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Cannot show the report: " + e.getMessage());
		}
	}

	public static void showPayments(String monthOf, EntityManager em) {
		try {
			HashMap map = new HashMap<>();
			// The month string is passed unchanged under the key YearMonth; its format is not
			// checked here.
			map.put("YearMonth", monthOf);
			loadReport("Payments", map, em);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Cannot show the report: " + e.getMessage());
		}
	}

	public static void showPaymentSummary(String contractNo, EntityManager em) {
		try {
			HashMap map = new HashMap<>();
			map.put("contractNo", contractNo);
			loadReport("PaymentSummary", map, em);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Cannot show the report: " + e.getMessage());
		}
	}

}
