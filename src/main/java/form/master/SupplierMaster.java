/*
 * Lists suppliers by code and name beside a SupplierPanel, using the shared master add, edit, save
 * and delete actions.
 */
package form.master;

import entity.Supplier;
import panel.SupplierPanel;

/** Masters - Supplier. */
public class SupplierMaster extends MasterForm {

    public SupplierMaster() {
        super(Supplier.class, new SupplierPanel(),
                "supplierCode", "Code", "supplierName", "Name");
    }
}
