/*
 * Shows a step's routes in a ListView and reports the one the user taps. setData stores the choice
 * name, then copies the routes into the shared solutions list and into the adapter. A tap on row n
 * sends {choiceName: identifier of solutions[n]} through onSelectionMade. A missing or empty route
 * list reports an error and leaves the list empty.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lantadex.dtmodule.forms.DTRouteDataView;
import com.lantadex.dtmodule.forms.DTRoutesStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoutesStepForm extends StepForm {

    protected ListView routesList;
    protected RoutesAdapter routesAdapter;

    public RoutesStepForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList(context);
    }

    public RoutesStepForm(Context context) {
        super(context);
        initList(context);
    }

    private void initList(Context context) {
        inflate(context, LayoutRes.routes_step_form, this);
        routesList = (ListView) findViewById(ViewIds.routes_step_form_list);
        routesAdapter = new RoutesAdapter();
        routesList.setAdapter(routesAdapter);

        // The lambda only forwards the click to onRouteClick.
        routesList.setOnItemClickListener((parent, view, position, id) -> {
            onRouteClick(parent, view, position, id);
        });
    }

    private void onRouteClick(AdapterView parent, View view, int position, long id) {
        // Nothing is sent before setData has stored a choice name, or when no listener is set.
        if (listener != null && choiceName != null) {
            HashMap params = new HashMap();
            // Row positions index solutions, which matches the adapter because both receive the
            // same route list in the same order.
            params.put(choiceName, ((DTRouteDataView) solutions.get(position)).getIdentifier());
            listener.onSelectionMade(params);
        }
    }

    /**
     * Extract and Config data from dataview. Set the list adapter with
     * the data received
     */
    @Override
    public void setData(DTStepDataView stepData) {
        super.setData(stepData);
        DTRoutesStepDataView routesStepDataView = (DTRoutesStepDataView) stepData;
        // Null and empty lists both count as no data; the error reaches the user only if a
        // listener is set.
        if (routesStepDataView.getRoutes() == null || routesStepDataView.getRoutes().size() == 0) {
            if (listener != null) {
                listener.onError(getContext().getString(StringResources.dt_routes_form_empty_data));
            }
            return;
        }

        // save idChoise from the server
        choiceName = routesStepDataView.getChoiceName();

        // save solutions into base class property solutions
        solutions.addAll(routesStepDataView.getRoutes());

        // feed the adapter with routes
        routesAdapter.addRoutes(routesStepDataView.getRoutes());

    }

    private class RoutesAdapter extends BaseAdapter {

        /**
         * Routes are only appended, so a second addRoutes call adds its rows after the existing
         * ones.
         */
        ArrayList routes = new ArrayList();

        void addRoutes(List routesList) {
            // setData calls this only after its own empty check, so from there this branch is not
            // reached.
            if (routesList == null || routesList.size() == 0) {
                if (listener != null) {
                    listener.onError(getResources().getString(StringResources.Routes_Empty));
                }
                return;
            }

            routes.addAll(routesList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return routes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the ListView supplies one and only rebinds its route.
            if (convertView == null) {
                convertView = new RouteStepCellView(getContext());
            }

            ((RouteStepCellView) convertView).setRoute((DTRouteDataView) routes.get(position));
            return convertView;
        }
    }

}
