/*
 * Unit tests on plain entity objects, with no database involved. Each test builds Contract, Bill,
 * Paymentsummary and Payment instances in memory, links them by hand and asserts the derived
 * dates, amounts and save messages. The helpers reading and line build linked bills and payment
 * lines. date and text convert yyyy-MM-dd strings, so expected dates compare as text.
 */
package entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.junit.jupiter.api.Test;

/** The date, amount and save rules of the entities that the screens rest on. */
class EntityRulesTest {

    /**
     * Parses in the default time zone; results are compared only through text, which uses the same
     * pattern and zone.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /**
     * Null stays null, so an absent date can be asserted directly.
     */
    private static String text(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * The expected end is the start plus one year and six months, less one day. Escalation type
     * '1' is expected one year after the start, '2' on the contract end, and '4' gives no date.
     */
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

    /**
     * A Retail rent priced at 1000 is expected to come due as 1070, and a Government one as 1020.
     * A non-vatable 'B' bill keeps its price of 250.5 as the due amount.
     */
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
        // A period starting on the 31st is expected to end on the 27th of the following, shorter
        // month: the month is added with the day clamped to that month, then one day is taken off.
        rent.setStartPeriod(date("2026-01-31"));
        assertEquals("2026-02-27", text(rent.getEndPeriod()));
    }

    /**
     * Save errors are expected in this order: contract, payment type, bank, then overpayment, with
     * "OK" when nothing fails.
     */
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
        // A line with type '\0' is expected to fail the payment type check until a type is set.
        Payment cash = line(summary, bill, '\0', 60);
        assertEquals("Payment Type is required.", summary.getSaveError());
        cash.setPaymentType('2');
        assertEquals("OK", summary.getSaveError());
        // A type '1' line is expected to need a bank, and it passes once the bank, the check
        // number and the deposit date are all set.
        Payment check = line(summary, bill, '1', 30);
        assertEquals("Bank is required.", summary.getSaveError());
        check.setBankCode(new Bank());
        check.setCheckNo("123");
        check.setDepositDate(new Date());
        assertEquals("OK", summary.getSaveError());
        // The lines now total 80 + 30 = 110 against a due amount of 100 on the non-vatable bill,
        // so the overpayment message is expected; getTotalAmount sums the lines to 110.
        cash.setPaidAmount(80);
        assertEquals("Payment more than Due Amount.", summary.getSaveError());
        assertEquals(110.0, summary.getTotalAmount(), 0.001);
    }

    /**
     * Months may be set before years and the end still comes out as the start plus both, less a
     * day. Without a start, the escalation date stays null.
     */
    @Test
    void contractTermTakesYearsAndMonthsInEitherOrder() throws Exception {
        Contract contract = new Contract();
        contract.setEscalationType('1');
        assertNull(contract.getEscalationDate());
        contract.setContractStart(date("2026-01-15"));
        contract.setNumberOfMonths(6);
        contract.setYears(1);
        assertEquals("2027-07-14", text(contract.getContractEnd()));
        // Changing the months to 3 gives one year and three months, less a day.
        contract.setNumberOfMonths(3);
        assertEquals("2027-04-14", text(contract.getContractEnd()));
        Bill rent = new Bill();
        rent.setContractNo(contract);
        rent.setBillType('R');
        rent.setStartPeriod(date("2026-01-15"));
        contract.getBillList().add(rent);
        Bill noEnd = new Bill();
        noEnd.setBillType('R');
        contract.getBillList().add(noEnd);
        // The check is expected to stop at the missing customer name. Afterwards the test expects
        // the end to read one month from the rent bill's start, less a day, rather than the term
        // set above.
        assertEquals("Customer Name is required.", contract.getSaveError());
        assertEquals("2026-02-14", text(contract.getContractEnd()));
    }

    /**
     * Twenty units, from reading 100 to 120, at price 10 give 200. The test expects a VAT of 24
     * and a due amount of 214. After a service charge of 50 it expects 267.5, which is 1.07 times
     * 250, and a monthly rental of that due amount divided by 12.
     */
    @Test
    void meterBillTaxesAndDueFollowReadingsAndServiceCharge() {
        Bill meter = new Bill();
        meter.setBillType('E');
        meter.setPrice(10);
        meter.setContractNo(new Contract());
        meter.setPreviousReading(100.0);
        meter.setCurrentReading(120.0);
        assertEquals(24.0, meter.getVat(), 0.001);
        assertEquals(214.0, meter.getDueAmount(), 0.001);
        meter.setServiceCharge(50);
        assertEquals(267.5, meter.getDueAmount(), 0.001);
        assertEquals(267.5 / 12, meter.getMonthlyRental(), 0.001);
    }

    /**
     * The bill list is expected to put the 'A' bill before the 'R' bill, even though the rent was
     * added first.
     */
    @Test
    void billsSortByTypeStayDistinctAndGiveTheLatestDatedReading() throws Exception {
        Contract contract = new Contract();
        Bill rent = new Bill();
        rent.setBillType('R');
        contract.getBillList().add(rent);
        Bill advance = new Bill();
        advance.setBillType('A');
        contract.getBillList().add(advance);
        assertSame(advance, contract.getBillList().get(0));
        // Of the three 'W' readings, only the middle one has a reading date, so both
        // latest-reading methods are expected to return its 25 and not the later-added 40.
        Bill first = reading(contract, 10.0, null);
        reading(contract, 25.0, date("2026-03-01"));
        reading(contract, 40.0, null);
        assertEquals(25.0, first.getLatestReading('W'), 0.001);
        assertEquals(25.0, first.getLatestReading2('W'), 0.001);
        // Two bills that differ only in their start period are expected to be unequal, as is a
        // blank bill against the rent bill.
        assertNotEquals(reading(null, 0, date("2026-01-01")), reading(null, 0, date("2026-02-01")));
        assertNotEquals(new Bill(), rent);
    }

    /**
     * Builds a 'W' bill. With a contract, the bill is added to the contract's bill list; without
     * one, the date also becomes its start period, which the equality check above relies on.
     */
    private static Bill reading(Contract contract, double current, Date date) {
        Bill bill = new Bill();
        bill.setContractNo(contract);
        bill.setBillType('W');
        bill.setCurrentReading(current);
        bill.setCurrentReadingDate(date);
        if (contract == null) {
            bill.setStartPeriod(date);
        } else {
            contract.getBillList().add(bill);
        }
        return bill;
    }

    /**
     * Links the payment in both directions, into the summary's list and into the bill's list,
     * before setting its type and amount, so both sides hold the line.
     */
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
