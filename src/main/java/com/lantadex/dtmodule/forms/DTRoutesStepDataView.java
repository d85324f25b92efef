package com.lantadex.dtmodule.forms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data view for a step that shows routes.
 */
public class DTRoutesStepDataView extends DTStepDataView {

    private String choiceName;
    private List<DTRouteDataView> routes = new ArrayList<>();

    /**
     * Default constructor.
     */
    public DTRoutesStepDataView() {
        // The parent receives the routes step type, but the type field stays unset.
        super(ROUTES_STEP);
    }

    /**
     * Gets choice name.
     *
     * @return Choice name.
     */
    public String getChoiceName() {
        return choiceName;
    }

    /**
     * Gets list of routes.
     *
     * @return List of routes.
     */
    public List<DTRouteDataView> getRoutes() {
        return routes;
    }

    /**
     * Sets choice name.
     *
     * @param choiceName Choice name.
     */
    public void setChoiceName(String choiceName) {
        this.choiceName = choiceName;
    }

    /**
     * Sets list of routes.
     *
     * @param routes List of routes.
     */
    public void setRoutes(List<DTRouteDataView> routes) {
        // Stores the caller's list itself; unlike the array overload, it neither copies nor drops
        // nulls.
        this.routes = routes;
    }

    /**
     * Sets routes.
     *
     * @param routes Routes.
     */
    public void setRoutes(DTRouteDataView[] routes) {
        // Resizable copy without nulls; a null array throws NullPointerException.
        this.routes = new ArrayList<>(Arrays.asList(routes));
        this.routes.removeAll(Collections.singleton(null));
    }

}
