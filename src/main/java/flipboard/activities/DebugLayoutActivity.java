/*
 * Debug screen listing the page layout templates from the application's matchingLayouts. Each row
 * shows a template's name and description, plus a drawn preview of its areas. When orientation is
 * locked, the list becomes a two-column grid and each row gets a second, portrait preview. Tapping
 * a row adds a fragment showing the template pretty-printed, on the back stack so back removes it.
 */
package flipboard.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.SectionPageTemplate;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;

import java.util.List;

public class DebugLayoutActivity extends flipboard.activities.FlipboardActivity {
    public int itemSpacing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_space);
        setContentView(R.layout.settings_screen);
        // The screen is inflated a second time as a detached copy, changed below, and then set as
        // the content view at the end.
        ViewGroup container = (ViewGroup) View.inflate(this, R.layout.settings_screen, null);
        Adapter adapter = new Adapter();
        if (FlipboardApplication.instance.isOrientationLocked()) {
            // In the locked case the ListView is removed and a two-column grid is appended in its
            // place.
            container.removeView(container.findViewById(R.id.settings_listview));
            GridView grid = new GridView(this);
            grid.setAdapter(adapter);
            grid.setNumColumns(2);
            grid.setOnItemClickListener(adapter);
            container.addView(grid);
        } else {
            ListView list = (ListView) container.findViewById(R.id.settings_listview);
            list.setAdapter(adapter);
            list.setOnItemClickListener(adapter);
        }
        ((FLToolbar) findViewById(R.id.toolbar)).setTitle("Layout templates");
        setContentView(container);
    }

    @Override
    public String getPageName() {
        return "debug_layout";
    }

    public class Adapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Refers to the application's own list, not a copy, so counts and items follow that list.
         */
        public List<SectionPageTemplate> templates = FlipboardApplication.instance.matchingLayouts;

        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public SectionPageTemplate getItem(int position) {
            return templates.get(position);
        }

        @Override
        public View getView(int position, View convertView, @NonNull final ViewGroup parent) {
            final SectionPageTemplate template = getItem(position);
            // Each call builds a fresh row and ignores convertView, so nothing is recycled.
            LinearLayout container = new LinearLayout(DebugLayoutActivity.this);
            container.setOrientation(LinearLayout.VERTICAL);
            int pad = getResources().getDimensionPixelSize(R.dimen.item_space_extra);
            container.setPadding(pad, pad, pad, pad);
            FLStaticTextView tv = new FLStaticTextView(DebugLayoutActivity.this);
            tv.setText("Name: " + template.name);
            container.addView(tv);
            tv = new FLStaticTextView(DebugLayoutActivity.this);
            tv.setText("Description: " + template.description);
            container.addView(tv);
            LinearLayout templateDisplayContainer = new LinearLayout(DebugLayoutActivity.this);
            templateDisplayContainer.setOrientation(LinearLayout.HORIZONTAL);
            templateDisplayContainer.setGravity(Gravity.CENTER_VERTICAL);
            // The weights split the row width: with both previews, the landscape one gets 10/25
            // and the portrait one 15/25, the latter after a gap of itemSpacing.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            templateDisplayContainer.addView(new DebugTemplateView(DebugLayoutActivity.this, template, true), lp);
            if (FlipboardApplication.instance.isOrientationLocked()) {
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 15);
                lp.leftMargin = itemSpacing;
                templateDisplayContainer.addView(new DebugTemplateView(DebugLayoutActivity.this, template, false), lp);
            }
            container.addView(templateDisplayContainer);
            return container;
        }

        @Override
        public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
            Tracker.onItemClick(parent, view, position, id);
            final SectionPageTemplate template= getItem(position);
            TemplateFragment f = new TemplateFragment();
            Bundle args = new Bundle();
            args.putString("template", JavaUtil.prettyPrint(template));
            f.setArguments(args);
            // Added over the whole content area and pushed on the back stack, so back pops it and
            // shows the list again.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).addToBackStack(null).commit();
        }
    }

    /** The tapped template's JSON over the list (a fragment the manager can add: a public static class). */
    public static class TemplateFragment extends flipboard.activities.FlipboardFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FLStaticTextView tv = new FLStaticTextView(inflater.getContext());
            tv.setBackgroundResource(R.color.background_light);
            tv.setText(requireArguments().getString("template"));
            return tv;
        }
    }

    public class DebugTemplateView extends View {
        public final SectionPageTemplate template;
        public final boolean landscape;
        public Paint paint = new Paint();

        public DebugTemplateView(Context context, SectionPageTemplate template, boolean landscape) {
            super(context);
            this.template = template;
            this.landscape = landscape;
            float density = getResources().getDisplayMetrics().density;
            // The text size is 32 scaled by display density; at density 2 that is 64 px.
            paint.setTextSize(density * 32);
            paint.setTypeface(flipboardManager.boldTypeface);
            AndroidUtil.configurePaint(context, this.paint);
        }

        /**
         * Cycles red, green, blue, raising the shade every three indices: 0 gives red 128, 3 gives
         * red 188, 6 gives red 248, and 9 gives red 180 because (180 % 128) is 52.
         */
        public int colorForIndex(int index) {
            int baseVal = 128 + ((index / 3) * 60) % 128;
            int mod3 = index % 3;
            return mod3 == 0 ? Color.rgb(baseVal, 0, 0) :
                    mod3 == 1 ? Color.rgb(0, baseVal, 0) :
                            Color.rgb(0, 0, baseVal);
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            paint.setColor(Color.GRAY);
            canvas.drawRect(0, 0, width, height, paint);
            int areaIndex = 0;
            // Area coordinates and sizes are fractions of the view, scaled by its width and
            // height, and each rectangle is inset 2 px per side so neighbours stay apart.
            for (SectionPageTemplate.Area area : template.getAreas(landscape)) {
                float x = width * area.getX(landscape);
                float y = height * area.getY(landscape);
                float x2 = x + width * area.getWidth(landscape);
                float y2 = y + height * area.getHeight(landscape);
                paint.setColor(colorForIndex(areaIndex++));
                canvas.drawRect(x + 2, y + 2, x2 - 2, y2 - 2, paint);
                paint.setColor(Color.WHITE);
                // areaIndex was already incremented, so labels start at 1.
                String label = String.valueOf(areaIndex);
                // Centres the label: half its measured width left of the middle, and half the text
                // size below the middle as a rough baseline.
                canvas.drawText(label, x + (x2 - x) / 2 - paint.measureText(label) / 2, y + (y2 - y) / 2 + paint.getTextSize() / 2, paint);
            }
            super.onDraw(canvas);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int screenWidth;
            int screenHeight;
            screenWidth = AndroidUtil.getScreenWidth();
            screenHeight = AndroidUtil.getScreenHeight();
            // Long screen side over short side, so the ratio is at least 1 and does not depend on
            // the current orientation.
            float xfraction = (float) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight);
            if (landscape) {
                // The landscape preview is made wider than tall, and the other preview is made
                // taller by the same ratio. A 500 px width gives 312 or 800 px.
                int height = (int) (width / xfraction);
                setMeasuredDimension(width, height);
            } else {
                int height = (int) (width * xfraction);
                setMeasuredDimension(width, height);
            }
        }
    }
}
