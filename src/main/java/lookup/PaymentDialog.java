/*
 * Lists unmemoed check payments of one contract, found by joining paymentsummary on the receipt
 * number, and matches the search text against the check or receipt number. Rows are ordered by
 * deposit date, then ID.
 */
package lookup;

import java.awt.Frame;
import javax.persistence.EntityManager;

/**
 * Picks check payments (type '1') of one contract (filter1) that are on no memo yet. Several rows can
 * be picked; the keys are PaymentIDs.
 */
public class PaymentDialog extends LookupDialog {

    private final String filter1;

    public PaymentDialog(Frame owner, String filter1, EntityManager entityManager) {
        super(owner, "Check Payments", true, entityManager);
        this.filter1 = filter1;
    }

    @Override
    protected String getSql() {
        return "SELECT payment.PaymentID 'Payment ID', payment.PaymentNo 'Receipt No', payment.BankCode 'Bank', "
                + "payment.CheckNo 'Check No', payment.DepositDate 'Check Date', payment.PaidAmount 'Amount' "
                + "FROM payment JOIN paymentsummary ON paymentsummary.PaymentNo = payment.PaymentNo "
                + "WHERE paymentsummary.ContractNo = ? AND payment.PaymentType = '1' AND payment.MemoNo IS NULL "
                + "AND (COALESCE(payment.CheckNo, '') LIKE ? OR payment.PaymentNo LIKE ?) "
                + "ORDER BY payment.DepositDate, payment.PaymentID";
    }

    @Override
    protected Object[] getParameters() {
        // Order matches the placeholders: contract number, then the same pattern for check number
        // and for receipt number.
        return new Object[]{filter1, getSearchPattern(), getSearchPattern()};
    }
}
