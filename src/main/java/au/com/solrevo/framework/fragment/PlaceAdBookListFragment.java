/*
 * Lists the books of a BookSchemaItem taken from the arguments, in a dialog sized to the screen,
 * with a footer button for adding a book. A click on a row or the footer opens BookDetailsFragment
 * for that Book. A Book that comes back on the EventBus is appended if its id is blank, the list
 * is refreshed in either case, and PLACE_AD_MAIN_DETAILS is signalled. Row delete buttons remove
 * books by the position stored in their tag. The adapter and these handlers all work on the array
 * inside bookSchema itself.
 */
package au.com.solrevo.framework.fragment;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.adapter.BookAdapter;
import au.com.solrevo.framework.event.PlaceAdValueSelected;
import au.com.solrevo.framework.model.schema.Book;
import au.com.solrevo.framework.model.schema.BookSchemaItem;
import au.com.solrevo.framework.util.UIUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PlaceAdBookListFragment extends BaseDialogFragment implements ACConstants, AdapterView.OnItemClickListener {
    public static final String EXTRA_BOOK_SCHEMA = "bookSchema";

    private ListView mList;
    private BookAdapter mAdapter;
    private BookSchemaItem bookSchema;

    private View footerView;

    public static PlaceAdBookListFragment newInstance(BookSchemaItem bookSchema) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BOOK_SCHEMA, bookSchema);

        PlaceAdBookListFragment f = new PlaceAdBookListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        // if we are in portrait, change the style
        // to a popup
        if (!UIUtils.isInLandscape(getActivity())) {
            // setStyle must be called before the dialog is created in onCreateDialog, so the
            // portrait popup style is chosen here.
            setStyle(STYLE_NO_FRAME, R.style.AddBookPopup);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Landscape uses half the width and the full height less the size_96 margin; portrait uses
        // the full width less the margin and half the height. For example, a 1920 x 1080 landscape
        // screen with a 200 px margin gives a 960 x 880 window.
        final Point size = UIUtils.getDeviceDimensions(getActivity());
        int width = size.x;
        int height = size.y;

        if (UIUtils.isInLandscape(getActivity())) {
            final int margin = getResources().getDimensionPixelSize(R.dimen.size_96);
            width = width / 2;
            height = height - margin;

        } else {
            final int margin = getResources().getDimensionPixelSize(R.dimen.size_96);
            width = width - margin;
            height = height / 2;
        }

        dialog.getWindow().setLayout(width, height);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bookSchema = getArguments().getParcelable(EXTRA_BOOK_SCHEMA);

        View view = inflater.inflate(R.layout.fragment_book_list, container, false);

        mList = (ListView) view.findViewById(R.id.book_list);

        footerView = inflater.inflate(R.layout.book_footer_layout, null, false);
        // The footer becomes the row after the last book, at a position equal to the book count;
        // onItemClick excludes it by comparing against that count.
        mList.addFooterView(footerView);

        ImageButton addButton = (ImageButton) footerView.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // launch add book screen
                launchAddBookFragment(new Book(false));
            }
        });

        mAdapter = new BookAdapter(getActivity().getApplicationContext(), bookSchema);
        mAdapter.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row position. intValue() selects remove(int), since
                // remove(Integer) would look for an equal element instead of removing by index.
                Integer position = (Integer) v.getTag();
                // remove the book at the tagged position
                bookSchema.getBookArray().remove(position.intValue());
                mAdapter.notifyDataSetChanged();
            }
        });
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // no title
        if (getDialog() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    public void launchAddBookFragment(Book theBook) {

        // A non-empty book id marks an edit, so analytics gets the edit screen name; otherwise it
        // gets the add screen name.
        String screenName = (theBook.getBookId() != null && theBook.getBookId().length() > 0) ?
                GA_EDIT_BOOK_SCREEN : GA_ADD_BOOK_SCREEN;

        Tracker t = ((ACApplication)getActivity().getApplication()).getTracker();

        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());

        BookDetailsFragment f = BookDetailsFragment.newInstance(theBook);
        f.setCancelable(false);    //cant cancel by clicking backbutton
        f.show(getFragmentManager(), f.TAG);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the book count, such as the footer row, are ignored.
        if (bookSchema != null && bookSchema.getBookArray().size() > position) {
            Book selectedBook = bookSchema.getBookArray().get(position);
            if ((selectedBook.getBookId() == null) || (selectedBook.getBookId().length() == 0)) {
                // Gives an unsaved book the placeholder id "-1". It is then tracked as an edit
                // and, when posted back, is not appended a second time.
                selectedBook.setBookId("-1");
            }
            launchAddBookFragment(selectedBook);
        }
    }

    /**
     * Receives a Book on the main thread. A blank id marks a new book, which is appended, creating
     * the list first if it is null; a book with an id is not appended, and the adapter is only
     * refreshed.
     */
    public void onEventMainThread(Book theBook) {


        if ((theBook.getBookId() == null) || (theBook.getBookId().length() <= 0)) {
            ArrayList<Book> bookList = bookSchema.getBookArray();
            if (bookList == null) {
                bookSchema.setBookArray(new ArrayList<Book>());
            }

            // only add this to the list if a new book
            // otherwise it was an edit
            bookSchema.getBookArray().add(theBook);
        }

        mAdapter.notifyDataSetChanged();
        mList.invalidate();

        // Posts PLACE_AD_MAIN_DETAILS with true after every received book, whether new or edited.
        EventBus.getDefault().post(new PlaceAdValueSelected<>(PLACE_AD_MAIN_DETAILS, true));
    }
}
