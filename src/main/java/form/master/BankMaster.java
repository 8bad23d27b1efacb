/*
 * Lists banks by code and name beside a BankPanel, using the shared master actions.
 */
package form.master;

import entity.Bank;
import panel.BankPanel;

/** Masters - Bank. */
public class BankMaster extends MasterForm {

    public BankMaster() {
        super(Bank.class, new BankPanel(),
                "bankCode", "Code", "bankName", "Name");
    }
}
