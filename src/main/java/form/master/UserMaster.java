/*
 * Lists user accounts by code, last and first name and group code; UserPanel is built with this
 * form's entity manager.
 */
package form.master;

import entity.User;
import panel.UserPanel;

/** System - User Account. */
public class UserMaster extends MasterForm {

    public UserMaster() {
        super(User.class, UserPanel::new,
                "userCode", "User Code", "lastName", "Last Name", "firstName", "First Name", "groupCode.groupCode", "Group");
    }
}
