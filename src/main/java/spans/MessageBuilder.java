package spans;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obbevel.mygold.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Styled text built piece by piece: {@link #create()} (or {@link #builder()}) starts a builder;
 * text/append adds a piece, and the calls after it (color, size, style, typeface and the click
 * spans) style that piece, until the next piece is added. build() gives the finished text, which
 * is itself a CharSequence that a TextView can show.
 */
public class MessageBuilder extends SpannableStringBuilder {

    public static MessageBuilderImpl create() {
        return new MessageBuilderImpl();
    }

    public static MessageBuilderImpl builder() {
        return new MessageBuilderImpl();
    }

    /** The builder; each styling call applies to the piece added last. */
    public static class MessageBuilderImpl {
        private final List<Piece> pieces = new ArrayList<>();

        private Piece last() {
            if (pieces.isEmpty()) {
                pieces.add(new Piece(""));
            }
            return pieces.get(pieces.size() - 1);
        }

        public MessageBuilderImpl text(CharSequence text) {
            pieces.add(new Piece(text == null ? "" : text));
            return this;
        }

        public MessageBuilderImpl append(CharSequence text) {
            return text(text);
        }

        /** Colour of the last piece, as a colour resource id (0 leaves it unchanged). */
        public MessageBuilderImpl color(int colorRes) {
            last().colorRes = colorRes;
            return this;
        }

        public MessageBuilderImpl setColor(int colorRes) {
            return color(colorRes);
        }

        /** Size of the last piece in dp. */
        public MessageBuilderImpl size(int sizeDp) {
            last().sizeDp = sizeDp;
            return this;
        }

        public MessageBuilderImpl style(FontStyle style) {
            last().style = style;
            return this;
        }

        public MessageBuilderImpl setStyle(FontStyle style) {
            return style(style);
        }

        public MessageBuilderImpl bold() {
            return style(FontStyle.BOLD);
        }

        public MessageBuilderImpl typeface(Typeface typeface) {
            last().typeface = typeface;
            return this;
        }

        /**
         * Makes the last piece tappable in view: the span gets the taps, and the view is set up to
         * pass taps on links to it.
         */
        public MessageBuilderImpl setClickSpan(TextView view, ClickableSpan span) {
            last().clickSpan = span;
            if (view != null) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return this;
        }

        public MessageBuilderImpl span(TextView view, ClickableSpan span) {
            return setClickSpan(view, span);
        }

        public MessageBuilderImpl into(TextView view, ClickableSpan span) {
            return setClickSpan(view, span);
        }

        public MessageBuilderImpl applySpan(TextView view, ClickableSpan span) {
            return setClickSpan(view, span);
        }

        public MessageBuilder build() {
            Context context = Application.get();
            MessageBuilder out = new MessageBuilder();
            for (Piece piece : pieces) {
                int start = out.length();
                out.append(piece.text);
                int end = out.length();
                if (start == end) {
                    continue;
                }
                // The click span goes first so the piece's own colour, set after it, wins over
                // the link colour.
                if (piece.clickSpan != null) {
                    out.setSpan(piece.clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (piece.colorRes != 0 && context != null) {
                    out.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, piece.colorRes)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (piece.sizeDp > 0) {
                    out.setSpan(new AbsoluteSizeSpan(piece.sizeDp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (piece.style != null) {
                    out.setSpan(new StyleSpan(piece.style.typefaceStyle), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (piece.typeface != null) {
                    out.setSpan(new TypefaceSpan(piece.typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return out;
        }
    }

    private static final class Piece {
        final CharSequence text;
        int colorRes;
        int sizeDp;
        FontStyle style;
        Typeface typeface;
        ClickableSpan clickSpan;

        Piece(CharSequence text) {
            this.text = text;
        }
    }

    /** Draws and measures its text with a given typeface, keeping any bold or italic asked for. */
    private static final class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            Typeface old = paint.getTypeface();
            int oldStyle = old == null ? 0 : old.getStyle();
            int fake = oldStyle & ~typeface.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(typeface);
        }
    }
}
