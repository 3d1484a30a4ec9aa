/*
 * Checks RelatedNewsAdapter without an activity: two news beans (layout N, then layout L) are
 * bound into holders created under a plain FrameLayout, and the holder's image, divider and time
 * views are read. The first row must hide its image and show a divider. The last row must show its
 * image and no divider, so the divider follows the row's position while the image follows the
 * layout. A click on the last row must report position 1 to the listener.
 */
package jp.co.galrevik.vmapp.ui.news;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Related news rows: the date only, a divider between rows, no image for layout N; a tap reports the position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelatedNewsAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only id and layout vary between beans; the start time includes a clock part, and the date
     * check later expects only "2024/04/03" of it.
     */
    private static V3ArticleRelatedNewsVO.NewsBean news(int id, int layout) {
        V3ArticleRelatedNewsVO.NewsBean bean = new V3ArticleRelatedNewsVO.NewsBean();
        bean.setId(id);
        bean.setTitle("news " + id);
        bean.setLayout(layout);
        bean.setImageUrl("https://contents.app.example/images/news/" + id + ".png");
        bean.setStartDatetime("2024/04/03 10:00:00");
        return bean;
    }

    @Test
    public void rowsShowDateDividerAndImageByLayout() {
        List<V3ArticleRelatedNewsVO.NewsBean> items = new ArrayList<>();
        items.add(news(1, V3ArticleRelatedNewsVO.ImageSize.N.getSize()));
        items.add(news(2, V3ArticleRelatedNewsVO.ImageSize.L.getSize()));
        RelatedNewsAdapter adapter = new RelatedNewsAdapter(app, items);
        List<Integer> tapped = new ArrayList<>();
        // The method reference adds each reported position to tapped, so the final equality also
        // proves that exactly one tap was reported.
        adapter.setOnItemClickListener(tapped::add);
        FrameLayout parent = new FrameLayout(app);

        // Both rows are created with view type 0, so any difference between them comes from
        // onBindViewHolder and the bound position.
        RelatedNewsAdapter.RelatedNewsHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        assertEquals(View.GONE, first.image.getVisibility());
        assertEquals(View.VISIBLE, first.divider.getVisibility());
        assertEquals("2024/04/03", first.time.getText().toString());

        RelatedNewsAdapter.RelatedNewsHolder last = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(last, 1);
        assertEquals(View.VISIBLE, last.image.getVisibility());
        assertEquals(View.GONE, last.divider.getVisibility());

        last.itemView.performClick();
        assertEquals(List.of(1), tapped);
    }
}
