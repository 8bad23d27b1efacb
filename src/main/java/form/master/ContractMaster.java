package form.master;

import entity.Contractfile;
import panel.ContractfilePanel;

/** Masters - Upload Contract: files kept for a contract. */
public class ContractMaster extends MasterForm {

    public ContractMaster() {
        // The contract column reads the number through the contractNo relation.
        super(Contractfile.class, new ContractfilePanel(),
                "contractNo.contractNo", "Contract No", "fileName", "File Name");
    }
}
