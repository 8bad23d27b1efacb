package form.master;

import entity.Series;
import panel.SeriesPanel;

/** System - Series: the last number given for each prefix. */
public class SeriesMaster extends MasterForm {

    public SeriesMaster() {
        super(Series.class, new SeriesPanel(),
                "seriesCode", "Prefix", "lastNumber", "Last Number");
    }
}
