/*
 * Exercises the form flow of DropTicket. createForm opens a form and reports its first step
 * through onCreateForm. Each updateForm then submits the choices for the current step, and
 * onUpdateForm reports the next step, or null once the form ends. The train test walks the inputs,
 * solutions, solution and passengers steps and then fetches the resulting shop item; another test
 * pages through solutions; the coach test goes from routes to products; the refund test opens a
 * form from a ticket operation's parameters. The forms listener is registered before every test so
 * each call's callback can be read back with last.
 */
package com.lantadex.dtmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantadex.dtmodule.forms.DTFormDataView;
import com.lantadex.dtmodule.forms.DTPassengersStepDataView;
import com.lantadex.dtmodule.forms.DTProductsStepDataView;
import com.lantadex.dtmodule.forms.DTRefundStepDataView;
import com.lantadex.dtmodule.forms.DTRoutesStepDataView;
import com.lantadex.dtmodule.forms.DTSolutionDataView;
import com.lantadex.dtmodule.forms.DTSolutionStepDataView;
import com.lantadex.dtmodule.forms.DTSolutionsStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;
import com.lantadex.dtmodule.shop.DTTicketItemDataView;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;

public class DropTicketFormTest extends DTTestBase {

    @Before
    public void listenForms() {
        dt.registerFormsListener(listener(DropTicket.FormsListener.class));
    }

    /**
     * Builds a map from alternating key and value arguments, so an odd count reads past the end of
     * the array, and a repeated key keeps its later value.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The step that an update opened (or null when the form ended). */
    private DTStepDataView update(String form, String step, HashMap<String, String> choices) {
        dt.updateForm(form, step, choices);
        Object[] update = last("onUpdateForm");
        assertEquals(DTErrorDataView.OK, code(update[0]));
        return (DTStepDataView) update[3];
    }

    @Test
    public void trainBookingPricesPassengersAndOffer() {
        dt.createForm("TRAIN", null);
        Object[] created = last("onCreateForm");
        // onCreateForm carries the form at index 1 and its first step at index 2; the form's
        // identifier is what every later update is keyed on.
        String form = ((DTFormDataView) created[1]).getIdentifier();
        assertEquals(DTStepDataView.INPUTS_STEP, ((DTStepDataView) created[2]).getType());

        DTSolutionsStepDataView solutions = (DTSolutionsStepDataView) update(form, DTStepDataView.INPUTS_STEP,
                map("boardingStation", "TO", "arrivalStation", "MI", "departureDate", "2030-05-01", "adults", "2", "children", "1"));
        // This search yields five solutions; the first departs at 06:00 and costs 1300 before an
        // offer and service are chosen.
        assertEquals(5, solutions.getSolutions().size());
        DTSolutionDataView first = solutions.getSolutions().get(0);
        assertEquals("06:00", first.getFormattedDepartureTime());
        assertEquals(1300, first.getPrice());

        DTSolutionStepDataView solution = (DTSolutionStepDataView) update(form, DTStepDataView.SOLUTIONS_STEP,
                map("solution", first.getIdentifier(), "offer", "1ST", "service", "FLEX"));
        // Choosing the 1ST offer with FLEX service raises the solution price from 1300 to 2250.
        assertEquals(2250, solution.getSolution().getPrice());
        DTPassengersStepDataView passengers = (DTPassengersStepDataView) update(form, DTStepDataView.SOLUTION_STEP, map("offer", "1ST", "service", "FLEX"));
        // The passengers step lists one entry per adult requested in the inputs, here two.
        assertEquals(2, passengers.getAdultsPassengers().size());
        // two adults and a child at half fare
        assertEquals(2 * 2250 + 2250 / 2, passengers.getPrice());

        // Only the first adult's name is given, so the step is refused with invalid params and
        // stays open; the next update names every passenger with name and surname, the form ends
        // and update returns null.
        dt.updateForm(form, DTStepDataView.PASSENGERS_STEP, map("adult1_name", "Anna"));
        assertEquals(DTErrorDataView.DT_ERROR_INVALID_PARAMS, code(last("onUpdateForm")[0]));
        assertNull(update(form, DTStepDataView.PASSENGERS_STEP, map("adult1_name", "Anna", "adult1_surname", "Rossi",
                "adult2_name", "Luca", "adult2_surname", "Rossi", "child1_name", "Sara", "child1_surname", "Rossi")));
        // Once the form ends, onUpdateForm's second argument is the finished form, whose action is
        // to buy.
        DTFormDataView completed = (DTFormDataView) last("onUpdateForm")[1];
        assertEquals(DTFormDataView.kDTStatusCompleted, completed.getStatus());
        assertEquals(DTActionDataView.FORM_ACTION_BUY, completed.getAction().getAction());

        dt.registerShopListener(listener(DropTicket.ShopListener.class));
        // Fetching the bundle of the completed form answers through onGetShopItem, and its price
        // €56.25 is the 5625 computed above: 2 × 2250 + 1125.
        dt.getFormBundle(form);
        DTTicketItemDataView item = (DTTicketItemDataView) last("onGetShopItem")[1];
        assertEquals("€56.25", item.getPrice());
        assertEquals("TRAINTICKET", item.getProvider().getIdentifier());
    }

    @Test
    public void solutionPagingEnds() {
        dt.createForm("TRAIN", null);
        String form = ((DTFormDataView) last("onCreateForm")[1]).getIdentifier();
        update(form, DTStepDataView.INPUTS_STEP, map("boardingStation", "MI", "arrivalStation", "TO", "departureDate", "2030-05-01"));
        // departures 06:00 to 22:00, one an hour: 17
        dt.updateStep(form, DTStepDataView.SOLUTIONS_STEP, 15, null);
        // With 17 departures, an offset of 15 leaves the last 2, and an offset of 17 gives an
        // empty list rather than an error.
        assertEquals(2, ((DTSolutionsStepDataView) last("onUpdateForm")[2]).getSolutions().size());
        dt.updateStep(form, DTStepDataView.SOLUTIONS_STEP, 17, null);
        assertTrue(((DTSolutionsStepDataView) last("onUpdateForm")[2]).getSolutions().isEmpty());

        // Resubmitting the inputs step with only the two stations is refused with invalid params.
        dt.updateForm(form, DTStepDataView.INPUTS_STEP, map("boardingStation", "TO", "arrivalStation", "VE"));
        assertEquals(DTErrorDataView.DT_ERROR_INVALID_PARAMS, code(last("onUpdateForm")[0]));
    }

    @Test
    public void coachRouteThenProduct() {
        dt.createForm("BUS", null);
        Object[] created = last("onCreateForm");
        String form = ((DTFormDataView) created[1]).getIdentifier();
        // For BUS the first step is the routes step, whose prices come as formatted euro strings
        // rather than the numeric prices of train solutions.
        DTRoutesStepDataView routes = (DTRoutesStepDataView) created[2];
        assertEquals("€8.00", routes.getRoutes().get(0).getPrice());

        // Route L1 opens the products step; submitting a product's identifier ends the form with
        // completed status.
        DTProductsStepDataView products = (DTProductsStepDataView) update(form, DTStepDataView.ROUTES_STEP, map("route", "L1"));
        assertEquals("€14.40", products.getProducts().get(1).getPrice());
        assertNull(update(form, DTStepDataView.PRODUCTS_STEP, map("product", products.getProducts().get(1).getIdentifier())));
        assertEquals(DTFormDataView.kDTStatusCompleted, ((DTFormDataView) last("onUpdateForm")[1]).getStatus());
    }

    @Test
    public void refundFormRefundsUnusedTicket() {
        // The imported ticket's second operation carries the refund form's parameters, including
        // formIssuerId, which serves as the form kind, while the whole map is copied in as the
        // form's context.
        DTTicketDataView ticket = importCode("URBAN-0200");
        DTActionDataView refund = ticket.getOperations().get(1);
        dt.createForm(refund.getParams().get("formIssuerId"), new HashMap<>(refund.getParams()));
        Object[] created = last("onCreateForm");
        DTRefundStepDataView step = (DTRefundStepDataView) created[2];
        // The refund step shows the paid price 170 and a refund of 153, that is 170 less 17, or
        // ten percent.
        assertEquals(170, step.getPrice());
        assertEquals(153, step.getRefundPrice());

        // Confirming sends the step's own identifier under its output name; a refund form ends
        // with done status rather than completed.
        dt.updateForm(((DTFormDataView) created[1]).getIdentifier(), step.getIdentifier(), map(step.getOutputName(), step.getIdentifier()));
        assertEquals(DTFormDataView.kDTStatusDone, ((DTFormDataView) last("onUpdateForm")[1]).getStatus());
        // After the refund, a manual check-in on the ticket fails with the ticket-refunded error.
        dt.performActionOnTicket(ticket.getIdentifier(), "ct-manual", "manual", "source", null);
        assertEquals(DTErrorDataView.DT_ERROR_TICKET_REFUNDED, lastError());
    }
}
