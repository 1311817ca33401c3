/*
 * Shows a dialog for editing one Book passed in the arguments. onCreateView copies the book's
 * title, author, edition and year into text fields and fills three spinners from drop-downs looked
 * up by GUID, each ending in a hidden prompt entry. Spinner listeners keep the current hardcover,
 * genre and condition choices in fields. Submit runs Saripaar validation and then a spinner check;
 * on success the values are written back into the same Book, which is posted on the default
 * EventBus before the dialog closes.
 */
package au.com.solrevo.framework.fragment;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.schema.Book;
import au.com.solrevo.framework.model.schema.DropDownSchemaItem;
import au.com.solrevo.framework.util.UIUtils;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BookDetailsFragment extends BaseDialogFragment implements Validator.ValidationListener, View.OnClickListener, ACConstants {

    /**
     * Argument key under which newInstance stores the Book and onCreateView reads it.
     */
    public final static String EXTRA_BOOK = "bookObject";

    // Validation annotations
    @Required(order = 4)
    private EditText bookAuthor;

    /**
     * The order values set the sequence in which Saripaar checks the annotated fields, with title
     * first.
     */
    @Required(order = 1)
    private EditText bookTitle;

    private Button cancel;
    /**
     * Each choice starts as the book's stored option, is replaced by the spinner listener when a
     * real entry is picked, and is written back on success; it may stay null.
     */
    private DropDownValue conditionChoice;
    private Spinner conditionSpinner;
    private EditText edition;
    private DropDownValue genreChoice;
    @Required(message = "You must specify genre.", order = 3)
    private Spinner genreSpinner;

    private DropDownValue hardcoverChoice;
    @Required(message = "You must specify hardcover or softcover.", order = 2)
    private Spinner hardcoverSpinner;

    private Book mBook;
    private Button submit;
    private Validator validator;

    private EditText yearOfPub;

    /**
     * onCreateView reads the Book from these arguments, so the fragment should be created through
     * this factory.
     */
    public static BookDetailsFragment newInstance(Book aBook) {

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BOOK, aBook);

        BookDetailsFragment f = new BookDetailsFragment();

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A frameless dialog styled with the AddBookPopup theme.
        setStyle(STYLE_NO_FRAME, R.style.AddBookPopup);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Starts from the default dialog and only resizes its window to a share of the screen.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Landscape halves the width and trims the height by the size_96 margin, and portrait does
        // the reverse. With margin M, a 1080 by 1920 portrait screen gives a window of 1080−M by
        // 960.
        Point size = UIUtils.getDeviceDimensions(getActivity());
        int width = size.x;
        int height = size.y;

        int margin;
        if (UIUtils.isInLandscape(getActivity())) {
            margin = getResources().getDimensionPixelSize(R.dimen.size_96);
            width /= 2;
            height -= margin;
        } else {
            margin = getResources().getDimensionPixelSize(R.dimen.size_96);
            width -= margin;
            height /= 2;
        }

        dialog.getWindow().setLayout(width, height);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() is null unless newInstance created this fragment.
        mBook = getArguments().getParcelable(EXTRA_BOOK);

        // These initial choices come from the book's schema fields and are used to preselect the
        // spinners below.
        hardcoverChoice = mBook.getHardcoverField().getSelectedDropDownOption();
        genreChoice = mBook.getGenreField().getSelectedDropDownOption();
        conditionChoice = mBook.getConditionField().getSelectedDropDownOption();

        View view = inflater.inflate(R.layout.fragment_book_details, null);

        // assigning controls
        bookTitle = (EditText) view.findViewById(R.id.book_title);
        bookAuthor = (EditText) view.findViewById(R.id.author);
        edition = (EditText) view.findViewById(R.id.edition);
        yearOfPub = (EditText) view.findViewById(R.id.year_of_publication);
        submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        cancel = (Button) view.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(this);

        hardcoverSpinner = (Spinner) view.findViewById(R.id.hardcover_spinner);
        conditionSpinner = (Spinner) view.findViewById(R.id.condtion_spinner);
        genreSpinner = (Spinner) view.findViewById(R.id.genre_spinner);

        // Runs after the text views are assigned, because it writes into them.
        updateUserDetails();

        // Each call wires one spinner to its schema field and to the choice it should preselect.
        fillDropDown(hardcoverSpinner, mBook.getHardcoverField(), hardcoverChoice);
        fillDropDown(genreSpinner, mBook.getGenreField(), genreChoice);
        fillDropDown(conditionSpinner, mBook.getConditionField(), conditionChoice);

        // The validator inspects this fragment's annotated fields and reports back to it through
        // the listener callbacks.
        validator = new Validator(this);
        validator.setValidationListener(this);

        return view;
    }

    private void updateUserDetails() {

        if (mBook != null) {
            bookTitle.setText(mBook.getTitle());
            bookAuthor.setText(mBook.getAuthor());
            // Edition and year come from their schema fields as strings, not from plain getters.
            edition.setText(mBook.getEditionField().getValueString());
            yearOfPub.setText(mBook.getYearOfPubField().getYearString());

        }
    }

    private void fillDropDown(Spinner theSpinner, DropDownSchemaItem ddSchemaItem, DropDownValue selectedChoice) {
        // If the drop-down is not loaded, the spinner gets no adapter and no listener, and
        // onValidateSpinner treats that as an empty required field.
        DropDown dropDown = DropDownJob.getDropDownById(ddSchemaItem.getDropDownGUID());
        if (dropDown != null) {
            List<DropDownValue> dropDownValues = dropDown.getValues();
            ArrayList<String> values = new ArrayList<String>();
            for (DropDownValue ddv : dropDownValues) {
                values.add(ddv.getTitle());
            }

            // The prompt is appended after the real titles and hidden by the getCount override.
            // With three values the list holds four entries, getCount reports 3, and index 3 is
            // the prompt.
            values.add(ddSchemaItem.getPrompt());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.simple_spinner_item, values) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // Only the prompt's index equals getCount, so when the prompt is selected the
                    // closed spinner shows it as hint text rather than as a value.
                    if (position == getCount()) {
                        ((TextView) v.findViewById(android.R.id.text1)).setText("");
                        ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                    }

                    return v;
                }

                @Override
                public int getCount() {
                    return super.getCount() - 1; // you don't display last item. It is used as hint.
                }

            };
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

            theSpinner.setAdapter(dataAdapter);

            // Starts on the prompt; a matching id found below then replaces that selection.
            theSpinner.setSelection(dataAdapter.getCount()); // show prompt at function initialisation/change


            String selectedGuid;
            if (selectedChoice != null) {
                selectedGuid = selectedChoice.getId();

                if (selectedGuid != null) {
                    // Indices in dropDownValues match adapter positions because the titles were
                    // added in the same order.
                    for (int i = 0; i < dropDownValues.size(); i++) {
                        DropDownValue ddv = dropDownValues.get(i);
                        if (ddv.getId().equals(selectedGuid)) {
                            theSpinner.setSelection(i);
                            break;
                        }

                    }
                }
            }

            theSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Set through init, so the listener remembers which schema item its spinner
                // serves.
                DropDownSchemaItem ddSchemaItem;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("cond", "blah2" + ddSchemaItem.getDropDownGUID());
                    DropDown dropDown = DropDownJob.getDropDownById(ddSchemaItem.getDropDownGUID());
                    try {
                        if (dropDown != null) {
                            // When the prompt is selected, position equals the value count, so get
                            // throws and the catch below reselects the prompt.
                            DropDownValue selectedDD = dropDown.getValues().get(position);

                            // The drop-down GUID, compared ignoring case, decides which choice
                            // field to update; any other GUID changes nothing.
                            if (ddSchemaItem.getDropDownGUID().equalsIgnoreCase(BOOK_HARDCOVER_DD_GUID)) {
                                Log.d("HW", selectedDD.getTitle());
                                hardcoverChoice = selectedDD;
                            } else if (ddSchemaItem.getDropDownGUID().equalsIgnoreCase(BOOK_GENRE_DD_GUID)) {
                                Log.d("genre", selectedDD.getTitle());
                                genreChoice = selectedDD;
                            } else if (ddSchemaItem.getDropDownGUID().equalsIgnoreCase(BOOK_CONDITION_DD_GUID)) {
                                Log.d("cond", selectedDD.getTitle());
                                conditionChoice = selectedDD;
                            }
                            Log.d("else", selectedDD.getTitle());
                        }
                    }
                    catch (IndexOutOfBoundsException e) {
                        parent.setSelection(parent.getAdapter().getCount()); //display hint
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

                public AdapterView.OnItemSelectedListener init(DropDownSchemaItem ddSchemaItem) {
                    this.ddSchemaItem = ddSchemaItem;
                    return this;
                }
            }.init(ddSchemaItem));

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mBook == null) {
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Submit only starts validation; the outcome arrives through onValidationFailed or
        // onValidationSucceeded.
        if (id == submit.getId()) {
            validator.validate();

        } else if (id == cancel.getId()) {
            // Cancel closes the dialog without changing or posting the Book.
            dismiss();
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String failureMessage = failedRule.getFailureMessage();

        // Text fields get focus and an inline error, while spinners and other views get a toast
        // instead.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(failureMessage);
        } else {
            Toast.makeText(getActivity(), failureMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // validate for spinners
        if (onValidateSpinner(hardcoverSpinner) && onValidateSpinner(genreSpinner)) {

            // Only hardcover and genre must leave the prompt; condition may stay unset. Each
            // GUID names the schema field that receives the text.
            mBook.setTextField(bookTitle.getText().toString(), MULTIPLE_BOOK_TITLE_FIELD_GUID);
            // Edition has no Required rule, so an empty string can be stored here.
            mBook.setTextField(bookAuthor.getText().toString(), MULTIPLE_AUTHOR_TITLE_FIELD_GUID);
            mBook.setTextField(edition.getText().toString(), MULTIPLE_EDITION_FIELD_GUID);

            mBook.setYearOfPub(yearOfPub.getText().toString());

            DropDownSchemaItem hardcoverSchemaItem = mBook.getHardcoverField();
            hardcoverSchemaItem.setSelectedDropDownOption(hardcoverChoice);
            Log.d("", hardcoverChoice.getTitle());

            DropDownSchemaItem genreSchemaItem = mBook.getGenreField();
            genreSchemaItem.setSelectedDropDownOption(genreChoice);

            DropDownSchemaItem conditionSchemaItem = mBook.getConditionField();
            // conditionChoice can still be null here, because the condition spinner is never
            // checked.
            conditionSchemaItem.setSelectedDropDownOption(conditionChoice);

            // Posts the same Book instance, now updated, to the default EventBus for whichever
            // subscriber accepts Book objects, and then closes.
            EventBus.getDefault().post(mBook);

            dismiss();
        }
    }

    private boolean onValidateSpinner(Spinner spinner) {

        // The prompt sits at index getCount, so selecting it means nothing was chosen; a spinner
        // with no adapter (its drop-down not loaded) offers nothing to choose.
        if (spinner.getAdapter() == null || spinner.getSelectedItemPosition() == spinner.getAdapter().getCount()) {
            String message = "Required field is empty.";

            // Only the hardcover and genre spinners get specific messages; the generic message
            // covers any other spinner.
            if (spinner == hardcoverSpinner) {
                message = "Required field Hardcover/Softcover is not selected.";
            }
            else if (spinner == genreSpinner) {
                message = "Required field Genre is not selected.";
            }

            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
}
