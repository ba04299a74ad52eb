package start;

import android.util.Xml;

import com.android.modules.utils.BinaryXmlPullParser;
import com.android.modules.utils.BinaryXmlSerializer;
import com.android.modules.utils.TypedXmlPullParser;
import com.android.modules.utils.TypedXmlSerializer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's binary XML, in which the host's services keep their files (the battery stats' monotonic clock among
 * them): on a device ART's parser and serializer, whose strings pass through native code that Robolectric lacks
 * (a name comes back null); here the same format in plain Java, as Android 15 makes it off the device.
 */
@Implements(Xml.class)
public class HostXml {
    @Implementation
    protected static TypedXmlPullParser newBinaryPullParser() {
        return new BinaryXmlPullParser();
    }

    @Implementation
    protected static TypedXmlSerializer newBinarySerializer() {
        return new BinaryXmlSerializer();
    }
}
