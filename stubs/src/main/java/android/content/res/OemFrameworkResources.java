/*
 * Stand-in for the OEM device's framework-res: the resources of the OEM framework that the program reads by
 * number (package 0x05, and OEM ids in android's range), which Android 15's framework lacks or holds with
 * another meaning. Each is here in its plainest working form: a value (a plural: its text for one, for more); for
 * a layout, the plainest views with the ids that the code looks up; for a drawable, a solid placeholder that
 * shows; for an animation, Android's own of the same motion. Every other id is the host's (Android 15's).
 * Device is the host context that holds it (the one the start is booted with), on a phone whose default display
 * is its panel (the panel's display modes over the host's display); a device may give its own values over these,
 * as a product's overlay does.
 */
package android.content.res;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IDisplayManager;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class OemFrameworkResources extends Resources {
    /**
     * A layout: its root's class, then each view's class followed by its id: a number, or the name of an id of the
     * program's, else android's resources (name:number where the code finds it by the OEM number too).
     */
    private static final class Layout {
        final Object[] views;

        Layout(Object... views) {
            this.views = views;
        }
    }

    /** Android's own resource of the same meaning (an animation). */
    private static final class Host {
        final int id;

        Host(int id) {
            this.id = id;
        }
    }

    /** A drawable: a solid square of the colour. */
    private static final class Shape {
        final int color;

        Shape(int color) {
            this.color = color;
        }
    }

    /** A plural: its text for one, and for every other quantity. */
    private static final class Plural {
        final String one;
        final String other;

        Plural(String one, String other) {
            this.one = one;
            this.other = other;
        }
    }

    private static final Map<Integer, Object> FRAMEWORK = new HashMap<>();

    private static void put(Object... idsAndValues) {
        for (int i = 0; i < idsAndValues.length; i += 2) {
            FRAMEWORK.put((Integer) idsAndValues[i], idsAndValues[i + 1]);
        }
    }

    static {
        String[] none = {};
        // 001 window and display policy
        put(17956978, true, // screenshot by the volume-down and power chord
                17235974, none, // apps never offloaded from Wi-Fi
                17105001, 100, // aspect-ratio bar limit
                17106080, 40, 17106081, 40, 17106082, 40, 17105083, 40, 17105084, 40, 17105085, 40,
                17105118, 40, 17105119, 40, 17105120, 40, // aspect-ratio hint text sizes
                17105326, 30, // home gesture area height
                17105751, 24, 17105753, 12, 17105754, 3, // side screen: divider inset, divider half size, outline
                17105773, 48, 17104944, 0, 17104962, 96, 17105270, 0, 17105295, 0, 17105294, 48, // layout sizes
                17105284, 24, 17105272, 12, 17105041, 640, 17105040, 480, // freeform corner radius, in DeX; DeX window size
                17040655, "Mobile data only",
                18153494, new Plural("%d app uses mobile data only", "%d apps use mobile data only"),
                18153495, new Plural("%d app does not use Wi-Fi", "%d apps do not use Wi-Fi"),
                17302882, new Shape(0xFF1E88E5), // MDO notification
                17956985, true, 17956986, true, 17236026, new int[] {0, 0, 0}, 17236055, new int[] {100, 100, 100},
                17694727, 0, 17694728, 0, 17694729, 0, 17236032, none); // adaptive display colour
        // 001 enterprise billing notification
        put(17040121, "Enterprise data off", 17040122, "Waiting for enterprise data (roaming data allowed)",
                17040123, "Waiting for enterprise data (roaming data not allowed)", 17040124, "Enterprise data connected",
                17040125, "Enterprise billing", 17301763, new Shape(0xFFE53935), 17301764, new Shape(0xFFFB8C00),
                17301765, new Shape(0xFF43A047));
        // 003 activity and window manager
        put(84017182, none, 84017183, none, // processes kept foreground, processes capped as important
                84803584, "[]", // force dark local defaults
                83951676, new Host(com.android.internal.R.anim.screen_rotate_minus_90_enter),
                83951677, new Host(com.android.internal.R.anim.screen_rotate_minus_90_exit),
                83951678, new Host(com.android.internal.R.anim.screen_rotate_180_enter),
                83951679, new Host(com.android.internal.R.anim.screen_rotate_180_exit),
                83951680, new Host(com.android.internal.R.anim.screen_rotate_plus_90_enter),
                83951681, new Host(com.android.internal.R.anim.screen_rotate_plus_90_exit),
                84475932, 300, // rotation colour transition ms
                84017193, none, 84017194, none, // apps fixed at 90 Hz, at 60 Hz
                84017188, new int[] {560}, 84017189, new int[] {420}, 84017190, new int[] {450}, 84017191, new int[] {600},
                17891433, false, // dual-LTE switch
                17891614, false); // fingerprint vivid colour
        // 003 power, alarms, themes, key behaviours
        put(84017177, none, 84017173, none, 84017174, none, 84017175, none, 84017199, none, 84017200, none,
                84475928, 0, 84475917, 0, 84475927, 0, 84475916, 0, 84475926, 0, 84475915, 0,
                84869446, "Screen pinning",
                84869150, "Optimised charging", 84869149, "Charging to full at %s", 84869148, "Charge now",
                84869322, "Charging paused", 84869321, "The battery is kept cool", 84869320, "Charge now",
                84345157, new Shape(0xFF43A047), 84345158, new Shape(0xFFFDD835),
                84869356, "Sleep standby optimisation",
                84869355, "Network is paused while you sleep to save battery. Tap to change.",
                84345198, new Shape(0xFF3949AB));
        // 003 quick pay, quick reply, iris, MEMC
        put(84017205, none, 84017206, none, 84017207, none, 84017208, none,
                84869455, "Quick pay is unavailable here", 84869456, "Quick pay", 84279509, 48, 84279765, 16,
                84345507, new Shape(0xFF00897B),
                84607112, new Layout(FrameLayout.class, ImageView.class, 84410727, ImageButton.class, 84410726),
                84607113, new Layout(LinearLayout.class, CheckedTextView.class, 84410724, CheckedTextView.class, 84410725),
                84869457, "Quick reply",
                84607114, new Layout(FrameLayout.class, ImageButton.class, 0),
                84607115, new Layout(FrameLayout.class, ImageButton.class, 0),
                84607116, new Layout(FrameLayout.class, ImageButton.class, 0),
                84607117, new Layout(FrameLayout.class, FrameLayout.class, 84410732, FrameLayout.class, 84410728),
                84607118, new Layout(FrameLayout.class, FrameLayout.class, 84410732, FrameLayout.class, 84410728),
                84607095, new Layout(LinearLayout.class, TextView.class, "message"),
                84017172, none, // game haptic apps
                84607104, new Layout(Root.class, LinearLayout.class, "background", ImageView.class, "message_icon",
                        TextView.class, "message_title:84410478", ImageView.class, "more_settings:84410480"),
                84607105, new Layout(Root.class, LinearLayout.class, "background", ImageView.class, "message_icon",
                        TextView.class, "message_title:84410478", ImageView.class, "more_settings:84410480"),
                84869239, "MEMC on", 84869224, "Extreme MEMC on",
                84869461, "Extreme MEMC", 84869237, "Turn off", 84869235, "Don't remind me",
                84869238, "Extreme MEMC has run for 2 hours", 84869236, "Extreme MEMC uses more power. Turn it off?");
        // 004 treadmill overlays and the launch warning
        put(17367065, new Layout(FrameLayout.class, FrameLayout.class, "floatview_show_bt"),
                17367066, new Layout(FrameLayout.class, LinearLayout.class, "incline_linearlayout",
                        TextView.class, "incline_textview", FrameLayout.class, "slide_frame_layout"),
                17367161, new Layout(LinearLayout.class, ImageView.class, "replace_app_icon",
                        TextView.class, "replace_app_text", ImageView.class, "original_app_icon",
                        TextView.class, "original_app_text"),
                17040259, "Another app is starting", 17040260, "Running %1$s", 17040261, "Started from %1$s");
    }

    private final Map<Integer, Object> mDevice = new HashMap<>();

    /** The host's resources with the OEM framework's over them, and the device's own values over those. */
    public OemFrameworkResources(Resources host, Object... idsAndValues) {
        super(host.getClassLoader());
        setImpl(host.getImpl());
        for (int i = 0; i < idsAndValues.length; i += 2) {
            mDevice.put((Integer) idsAndValues[i], idsAndValues[i + 1]);
        }
    }

    private Object oem(int id) {
        return mDevice.containsKey(id) ? mDevice.get(id) : FRAMEWORK.get(id);
    }

    @Override
    public CharSequence getText(int id) {
        return oem(id) instanceof CharSequence ? (CharSequence) oem(id) : super.getText(id);
    }

    /** A plural's text for one or other quantities; a single text serves every quantity. */
    @Override
    public CharSequence getQuantityText(int id, int quantity) {
        if (oem(id) instanceof Plural) {
            return quantity == 1 ? ((Plural) oem(id)).one : ((Plural) oem(id)).other;
        }
        return oem(id) instanceof CharSequence ? (CharSequence) oem(id) : super.getQuantityText(id, quantity);
    }

    @Override
    public boolean getBoolean(int id) {
        return oem(id) instanceof Boolean ? (Boolean) oem(id) : super.getBoolean(id);
    }

    @Override
    public int getInteger(int id) {
        return oem(id) instanceof Integer ? (Integer) oem(id) : super.getInteger(id);
    }

    @Override
    public int getColor(int id, Theme theme) {
        return oem(id) instanceof Integer ? (Integer) oem(id) : super.getColor(id, theme);
    }

    /** A dimen is given in pixels. */
    @Override
    public int getDimensionPixelSize(int id) {
        return oem(id) instanceof Integer ? (Integer) oem(id) : super.getDimensionPixelSize(id);
    }

    @Override
    public int getDimensionPixelOffset(int id) {
        return oem(id) instanceof Integer ? (Integer) oem(id) : super.getDimensionPixelOffset(id);
    }

    @Override
    public float getDimension(int id) {
        return oem(id) instanceof Integer ? (Integer) oem(id) : super.getDimension(id);
    }

    @Override
    public String[] getStringArray(int id) {
        return oem(id) instanceof String[] ? ((String[]) oem(id)).clone() : super.getStringArray(id);
    }

    @Override
    public int[] getIntArray(int id) {
        return oem(id) instanceof int[] ? ((int[]) oem(id)).clone() : super.getIntArray(id);
    }

    /** A raw resource is text. */
    @Override
    public InputStream openRawResource(int id) {
        return oem(id) instanceof String ? new ByteArrayInputStream(((String) oem(id)).getBytes(StandardCharsets.UTF_8))
                : super.openRawResource(id);
    }

    @Override
    public XmlResourceParser getAnimation(int id) {
        return super.getAnimation(oem(id) instanceof Host ? ((Host) oem(id)).id : id);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) {
        if (!(oem(id) instanceof Shape)) {
            return super.getDrawable(id, theme);
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(((Shape) oem(id)).color);
        int size = (int) (24 * getDisplayMetrics().density);
        shape.setSize(size, size);
        return shape;
    }

    /** The views of an OEM layout, under root as attachToRoot says; null when id is no OEM layout. */
    View inflate(Context context, int id, ViewGroup root, boolean attachToRoot) {
        if (!(FRAMEWORK.get(id) instanceof Layout)) {
            return null;
        }
        Object[] views = ((Layout) FRAMEWORK.get(id)).views;
        ViewGroup tree = (ViewGroup) view(context, views[0]);
        for (int i = 1; i < views.length; i += 2) {
            View view = view(context, views[i]);
            if (views[i + 1] instanceof Integer) {
                view.setId((Integer) views[i + 1]);
            } else {
                String[] name = ((String) views[i + 1]).split(":");
                view.setId(idNamed(context, name[0]));
                if (name.length > 1) {
                    ((Root) tree).mByNumber.put(Integer.parseInt(name[1]), view);
                }
            }
            tree.addView(view);
        }
        if (root == null || !attachToRoot) {
            return tree;
        }
        root.addView(tree);
        return root;
    }

    private static View view(Context context, Object type) {
        try {
            return (View) ((Class<?>) type).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An id of the program's resources (its views of the framework's layouts), else of android's. */
    private int idNamed(Context context, String name) {
        int id = getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : getIdentifier(name, "id", "android");
    }

    /** The root of an OEM layout whose views the code finds by the OEM framework's numbers of ids that it names. */
    public static final class Root extends RelativeLayout {
        final Map<Integer, View> mByNumber = new HashMap<>();

        public Root(Context context) {
            super(context);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <T extends View> T findViewTraversal(int id) {
            return mByNumber.containsKey(id) ? (T) mByNumber.get(id) : super.findViewTraversal(id);
        }
    }

    /**
     * The host context of a device with the OEM framework: its resources and its layout inflater, on a phone whose
     * default display is its panel.
     */
    public static final class Device extends ContextWrapper {
        /**
         * The panel's modes: 1080x2400 at 60 Hz (mode 1, which it runs at) and 90 Hz (mode 2), the rates of the OEM
         * framework's fixed-rate app lists (84017194, 84017193).
         */
        private static final Display.Mode[] PANEL = {new Display.Mode(1, 1080, 2400, 60f), new Display.Mode(2, 1080, 2400, 90f)};

        private final OemFrameworkResources mResources;
        private LayoutInflater mInflater;

        /** The host's context on a device with the OEM framework; the device's own values (id, value ...) over it. */
        public Device(Context base, Object... idsAndValues) {
            super(base);
            mResources = new OemFrameworkResources(base.getResources(), idsAndValues);
            panel();
        }

        /** The host's display manager reports the default display with the panel's modes. */
        private static void panel() {
            try {
                Field field = DisplayManagerGlobal.class.getDeclaredField("mDm");
                field.setAccessible(true);
                DisplayManagerGlobal global = DisplayManagerGlobal.getInstance();
                IDisplayManager host = (IDisplayManager) field.get(global);
                if (Proxy.isProxyClass(host.getClass()) && Proxy.getInvocationHandler(host) instanceof Panel) {
                    return;
                }
                field.set(global, Proxy.newProxyInstance(IDisplayManager.class.getClassLoader(),
                        new Class<?>[] {IDisplayManager.class}, new Panel(host)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The host's display manager, whose default display has the panel's modes. */
        private static final class Panel implements InvocationHandler {
            private final IDisplayManager mHost;

            Panel(IDisplayManager host) {
                mHost = host;
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object answer;
                try {
                    answer = method.invoke(mHost, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (!method.getName().equals("getDisplayInfo") || answer == null
                        || (Integer) args[0] != Display.DEFAULT_DISPLAY) {
                    return answer;
                }
                DisplayInfo info = new DisplayInfo((DisplayInfo) answer);
                info.supportedModes = PANEL.clone();
                info.appsSupportedModes = info.supportedModes;
                info.modeId = PANEL[0].getModeId();
                info.defaultModeId = PANEL[0].getModeId();
                return info;
            }
        }

        @Override
        public Resources getResources() {
            return mResources;
        }

        @Override
        public Object getSystemService(String name) {
            if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
                return super.getSystemService(name);
            }
            if (mInflater == null) {
                mInflater = new Inflater(LayoutInflater.from(getBaseContext()).cloneInContext(this), mResources);
            }
            return mInflater;
        }
    }

    /** The host's layout inflater, which builds the OEM framework's layouts. */
    private static final class Inflater extends LayoutInflater {
        private final LayoutInflater mHost;
        private final OemFrameworkResources mOem;

        Inflater(LayoutInflater host, OemFrameworkResources oem) {
            super(host, host.getContext());
            mHost = host;
            mOem = oem;
        }

        @Override
        public LayoutInflater cloneInContext(Context context) {
            return new Inflater(mHost.cloneInContext(context), mOem);
        }

        @Override
        public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
            View oem = mOem.inflate(getContext(), resource, root, attachToRoot);
            return oem != null ? oem : mHost.inflate(resource, root, attachToRoot);
        }
    }
}
