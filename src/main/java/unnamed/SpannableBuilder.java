/*
 * Fluent helper that appends text pieces and attaches style spans to the piece appended most
 * recently, then applies all of them in build. Each append records where its piece sits in the
 * shared builder as a SpanRange. color, size and style add span objects to the last range, so they
 * must follow at least one append. build walks the ranges in order and sets each span over its
 * range.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SpannableBuilder {
    /**
     * The single text buffer that every range indexes into.
     */
    public SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * One entry per append call, in call order.
     */
    public final List<SpannableBuilder.SpanRange> spans = (List)(new ArrayList());
    public static final Companion Companion = new Companion(null);

    /**
     * Returns the same builder instance rather than a copy. Ranges with no spans are skipped.
     */
    public final SpannableStringBuilder build() {
        Iterator<SpannableBuilder.SpanRange> iterator = this.spans.iterator();

        while (true) {
            SpannableBuilder.SpanRange range;
            // Both loop conditions only skip ranges whose span list is empty.
            do {
                do {
                    if (!iterator.hasNext()) {
                        return this.builder;
                    }
                    range = iterator.next();
                } while (range.getSpans().size() <= 0);
            } while (range.getSpans().size() == 0);

            int index = 0;
            int count = range.getSpans().size();

            while (index < count) {
                Object span = range.getSpans().get(index);
                SpannableStringBuilder target = this.builder;
                int start = range.getStart();
                int end = range.getEnd();
                // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at a range's start take on its
                // styles, while text inserted at its end does not.
                target.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ++index;
            }
        }
    }

    public final SpannableBuilder.SpanRange lastSpan() {
        // Throws IndexOutOfBoundsException when nothing has been appended yet, since size - 1 is
        // then -1.
        return this.spans.get(this.spans.size() - 1);
    }

    /**
     * Every call adds a new range, even for an empty string, which gives a range whose start
     * equals its end.
     */
    public final SpannableBuilder append(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.builder.append(text);
        this.spans.add(new SpanRange());
        SpanRange range = this.lastSpan();
        // The start is derived after appending: with "ab" already present, appending "cde" gives
        // length 5, so start is 2 and end is 5.
        range.setStart(this.builder.length() - text.length());
        range.setEnd(this.builder.length());
        return this;
    }

    /**
     * The color argument is a color resource id, resolved through the context, not a color value.
     */
    public final SpannableBuilder color(int color, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ForegroundColorSpan span = new ForegroundColorSpan(context.getColor(color));
        this.lastSpan().getSpans().add(span);
        return this;
    }

    public final SpannableBuilder size(int size) {
        // The true flag makes size a density-independent pixel value rather than raw pixels.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size, true);
        this.lastSpan().getSpans().add(span);
        return this;
    }

    /**
     * The style argument is a Typeface style constant handed to StyleSpan.
     */
    public final SpannableBuilder style(int style) {
        SpanRange range = this.lastSpan();
        StyleSpan span = new StyleSpan(style);
        range.getSpans().add(span);
        return this;
    }

    /**
     * Static shortcut to the companion factory; it returns a new builder on each call.
     */
    public static SpannableBuilder create() {
        return Companion.create();
    }

    public static final class Companion {
        public Companion() {
        }

        public final SpannableBuilder create() {
            return new SpannableBuilder();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * One appended piece. build applies its spans from start (inclusive) to end (exclusive), and
     * the spans list keeps them in the order they were added.
     */
    public static final class SpanRange {
        public int start;
        public int end;
        public List<Object> spans = (List)(new ArrayList());

        public final List<Object> getSpans() {
            return this.spans;
        }

        public final int getStart() {
            return this.start;
        }

        public final void setStart(int start) {
            this.start = start;
        }

        public final int getEnd() {
            return this.end;
        }

        public final void setEnd(int end) {
            this.end = end;
        }
    }
}
