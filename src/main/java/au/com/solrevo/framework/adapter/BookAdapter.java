/*
 * Binds the book array of a BookSchemaItem to a list, one single-type row per book showing its
 * title, its author and a delete button. The delete buttons of all rows share one click listener
 * set through setOnDeleteListener. Each button carries its row position as a tag, so the listener
 * reads the tag to learn which book was chosen.
 */
package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.model.schema.Book;
import au.com.solrevo.framework.model.schema.BookSchemaItem;

import java.util.ArrayList;

public class BookAdapter extends BaseAdapter {

    private BookSchemaItem bookSchema;

    private LayoutInflater mInflater;

    /**
     * Shared by every row's delete button. It is null until setOnDeleteListener is called, and
     * rows bound before then have no handler.
     */
    private View.OnClickListener listener;

    private Context mContext;

    public BookAdapter(Context context, BookSchemaItem theSchema) {
        super();
        bookSchema = theSchema;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.book_list_item, container, false);
        }

        // Guards against a position past the current array. Such a row is returned unchanged,
        // showing whatever a recycled view last held.
        if (bookSchema.getBookArray().size() > position) {
            Book theBook = bookSchema.getBookArray().get(position);

            TextView title = (TextView)convertView.findViewById(R.id.book_title);
            title.setText(theBook.getTitle());

            TextView author = (TextView)convertView.findViewById(R.id.book_author);
            author.setText(theBook.getAuthor());

            ImageButton delete = (ImageButton)convertView.findViewById(R.id.book_delete);
            // The tag is set again on each bind because a recycled view still carries the position
            // of its previous row.
            delete.setTag(new Integer(position));
            delete.setOnClickListener(listener);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null schema or a null book array both count as zero rows.
        if (bookSchema != null) {
            ArrayList<Book> theBooks = bookSchema.getBookArray();
            if (theBooks != null) {
                return theBooks.size();
            }
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        //noinspection ConstantConditions
        return (bookSchema != null && bookSchema.getBookArray() != null) ? bookSchema.getBookArray().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes effect only for rows bound after the call, because the listener is attached in
     * getView.
     */
    public void setOnDeleteListener(View.OnClickListener listener){
        this.listener =listener;
    }
}
