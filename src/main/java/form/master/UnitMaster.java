package form.master;

import entity.Unit;
import panel.UnitPanel;

/** Masters - Unit: a unit of a building. */
public class UnitMaster extends MasterForm {

    public UnitMaster() {
        super(Unit.class, UnitPanel::new,
                "buildingCode.buildingName", "Building", "unitName", "Unit", "status", "Status");
    }
}
