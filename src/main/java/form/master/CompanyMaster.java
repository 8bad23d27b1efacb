/*
 * Lists companies by code and name beside a CompanyPanel, using the shared master actions.
 */
package form.master;

import entity.Company;
import panel.CompanyPanel;

/** Masters - Company. */
public class CompanyMaster extends MasterForm {

    public CompanyMaster() {
        super(Company.class, new CompanyPanel(),
                "companyCode", "Code", "companyName", "Name");
    }
}
