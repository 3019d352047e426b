/*
 * Reads one inspiration row from the content uri in the intent's data and fills the title, quote
 * and content text views and the image.
 */
package esq165.co.id.addons.esqpremium;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import esq165.co.id.R;
import esq165.co.id.core.utils.ESQAppBarUtils;
import esq165.co.id.core.utils.ESQControls;

/**
 * One inspiration (data: the inspiration model's uri with the row id appended): its image, title,
 * quote and content.
 */
public class ESQHomeSlideDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esq_home_slide_detail);
        ESQAppBarUtils.setAppBar(this, true, "");

        // A null cursor, or a cursor with no row, leaves the views as the layout defines them.
        Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                View root = findViewById(android.R.id.content);
                ESQControls.setText(root, R.id.tvTitle, title);
                ESQControls.setText(root, R.id.tvQuote, cursor.getString(cursor.getColumnIndex("quote")));
                ESQControls.setText(root, R.id.tvContent, cursor.getString(cursor.getColumnIndex("content")));
                // The image is set only when the thumbnail column holds a value; the string is
                // parsed as a uri and loaded by the drawee view.
                if (thumbnail != null) {
                    ((SimpleDraweeView) findViewById(R.id.ivInspiration)).setImageURI(Uri.parse(thumbnail));
                }
            }
            // Closed on both paths once the columns have been read.
            cursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes this activity and returns to the screen that started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
