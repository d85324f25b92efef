package com.lantadex.dropticket.store.shop.filter.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.forms.DTInputsStepDataView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

import app.res.StyleResources;
import app.res.ViewIds;

/** The rules an inputs step checks before it sends its values: required, mail format, phone number. */
@RunWith(RobolectricTestRunner.class)
public class InputsFormTest {

    private InputsForm form;
    private HashMap sent;

    private static DTInputDataView input(String name, String type, String details, boolean required, String regex) {
        DTInputDataView input = new DTInputDataView();
        input.setName(name);
        input.setType(type);
        input.setDetails(details);
        input.setRequired(required);
        input.setRegex(regex);
        input.setEditable(true);
        return input;
    }

    @Before
    public void showStep() {
        DTGroupInputDataView group = new DTGroupInputDataView();
        group.setInputs(Arrays.asList(input("name", "text", "Name", true, null),
                input("mail", "email", "E-mail", false, "[^@\\s]+@[^@\\s]+\\.[a-z]+"),
                input("phone", "phone", "Phone", false, null)));
        DTContainerInputDataView container = new DTContainerInputDataView();
        container.setGroups(Arrays.asList(group));
        DTInputsStepDataView step = new DTInputsStepDataView();
        step.setContainer(container);

        form = new InputsForm(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), StyleResources.DropTicketTheme));
        form.setListener(new InputsForm.InputsFormListener() {
            @Override public void submitInputs(HashMap validatedData) { }
            @Override public void onInputChanged(String name, String value) { }
            @Override public AppCompatActivity getActivity() { return null; }
            @Override public void onOpenActivity(Intent intent) { }
            @Override public void onError(String error) { }
            @Override public void onSelectionMade(HashMap data) { sent = data; }
        });
        form.setData(step);
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String submit() {
        form.findViewById(ViewIds.input_form_button).performClick();
        TextView error = form.findViewById(ViewIds.input_form_error);
        return error.getVisibility() == TextView.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void refusesEmptyRequiredFieldBadMailAndBadPhone() {
        assertEquals("Name is required", submit());
        type(ViewIds.input_form_edit, "Ada");
        type(ViewIds.input_form_mail, "ada@example");
        assertEquals("E-mail is not valid", submit());
        type(ViewIds.input_form_mail, "ada@example.com");
        type(ViewIds.input_form_phone, "12");
        assertEquals("Phone is not valid", submit());
        assertNull(sent);
    }

    @Test
    public void sendsValuesWithPhoneInE164() {
        type(ViewIds.input_form_edit, "Ada");
        type(ViewIds.input_form_phone, "312 345 6789");
        assertNull(submit());
        assertEquals("Ada", sent.get("name"));
        assertEquals("+393123456789", sent.get("phone"));
        assertEquals("+39 312 345 6789", ((EditText) form.findViewById(ViewIds.input_form_phone)).getText().toString());
    }
}
