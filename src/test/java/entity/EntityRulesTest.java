package entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.junit.jupiter.api.Test;

/** The date, amount and save rules of the entities that the screens rest on. */
class EntityRulesTest {

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    private static String text(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Test
    void contractEndAndEscalationFollowTheStart() throws Exception {
        Contract contract = new Contract();
        contract.setYears(1);
        contract.setNumberOfMonths(6);
        contract.setContractStart(date("2026-01-15"));
        assertEquals("2027-07-14", text(contract.getContractEnd()));
        contract.setEscalationType('1');
        assertEquals("2027-01-15", text(contract.getEscalationDate()));
        contract.setEscalationType('2');
        assertEquals("2027-07-14", text(contract.getEscalationDate()));
        contract.setEscalationType('4');
        assertNull(contract.getEscalationDate());
    }

    @Test
    void billDueAmountByTypeAndIndustry() throws Exception {
        Contract contract = new Contract();
        contract.setIndustry("Retail");
        Bill rent = new Bill();
        rent.setContractNo(contract);
        rent.setBillType('R');
        rent.setPrice(1000);
        assertEquals(1070.0, rent.getDueAmount(), 0.001);
        contract.setIndustry("Government");
        rent.setPrice(1000);
        assertEquals(1020.0, rent.getDueAmount(), 0.001);
        Bill bounced = new Bill();
        bounced.setContractNo(contract);
        bounced.setBillType('B');
        bounced.setVatable(false);
        bounced.setPrice(250.5);
        assertEquals(250.5, bounced.getDueAmount(), 0.001);
        rent.setStartPeriod(date("2026-01-31"));
        assertEquals("2026-02-27", text(rent.getEndPeriod()));
    }

    @Test
    void paymentSummarySaveErrorIsTheFirstFailingLine() {
        Paymentsummary summary = new Paymentsummary();
        assertEquals("Contract is required.", summary.getSaveError());
        summary.setContractNo(new Contract());
        Bill bill = new Bill();
        bill.setPaymentList(new ArrayList<>());
        bill.setBillType('B');
        bill.setVatable(false);
        bill.setPrice(100);
        Payment cash = line(summary, bill, '2', 60);
        assertEquals("OK", summary.getSaveError());
        Payment check = line(summary, bill, '1', 30);
        assertEquals("Bank is required.", summary.getSaveError());
        check.setBankCode(new Bank());
        check.setCheckNo("123");
        check.setDepositDate(new Date());
        assertEquals("OK", summary.getSaveError());
        cash.setPaidAmount(80);
        assertEquals("Payment more than Due Amount.", summary.getSaveError());
        assertEquals(110.0, summary.getTotalAmount(), 0.001);
    }

    private static Payment line(Paymentsummary summary, Bill bill, char type, double amount) {
        Payment payment = new Payment();
        payment.setPaymentNo(summary);
        summary.getPaymentList().add(payment);
        payment.setBillID(bill);
        bill.getPaymentList().add(payment);
        payment.setPaymentType(type);
        payment.setPaidAmount(amount);
        return payment;
    }
}
