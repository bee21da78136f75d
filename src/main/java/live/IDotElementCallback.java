package live;

import org.json.JSONObject;

/** Supplies the JSON body of each dot report. */
public interface IDotElementCallback {
    JSONObject onGetDotElement();
}
