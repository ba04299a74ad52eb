/* Stand-in for the OEM framework's android.sec.clipboard.ClipboardConverter: an Android ClipData as an OEM clip (HTML, intent, URI(s), else text). */
package android.sec.clipboard;

import android.content.ClipData;

import com.samsung.android.content.clipboard.data.SemClipData;
import com.samsung.android.content.clipboard.data.SemHtmlClipData;
import com.samsung.android.content.clipboard.data.SemIntentClipData;
import com.samsung.android.content.clipboard.data.SemTextClipData;
import com.samsung.android.content.clipboard.data.SemUriClipData;
import com.samsung.android.content.clipboard.data.SemUriListClipData;

public final class ClipboardConverter {
    private ClipboardConverter() {
    }

    public static SemClipData ClipDataToClipboardData(ClipData clip) {
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        ClipData.Item item = clip.getItemAt(0);
        if (item.getHtmlText() != null) {
            return new SemHtmlClipData(item.getHtmlText(), item.getText() == null ? "" : item.getText().toString());
        }
        if (item.getIntent() != null) {
            return new SemIntentClipData(item.getIntent());
        }
        if (item.getUri() != null) {
            if (clip.getItemCount() == 1) {
                return new SemUriClipData(item.getUri());
            }
            SemUriListClipData list = new SemUriListClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    list.addUri(clip.getItemAt(i).getUri());
                }
            }
            return list;
        }
        return item.getText() == null ? null : new SemTextClipData(item.getText());
    }
}
