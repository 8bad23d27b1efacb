package form.master;

import entity.Building;
import panel.BuildingPanel;

/** Masters - Building: a building of a company, with its utility rates. */
public class BuildingMaster extends MasterForm {

    public BuildingMaster() {
        // BuildingPanel is given this form's entity manager. The company column follows the
        // companyCode relation.
        super(Building.class, BuildingPanel::new,
                "buildingCode", "Code", "buildingName", "Name", "companyCode.companyCode", "Company");
    }
}
