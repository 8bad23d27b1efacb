package form.master;

import entity.Usergroup;
import panel.UsergroupPanel;

/** System - Access Group: its rights are one right a line. */
public class UsergroupMaster extends MasterForm {

    public UsergroupMaster() {
        super(Usergroup.class, new UsergroupPanel(),
                "groupCode", "Code");
    }
}
