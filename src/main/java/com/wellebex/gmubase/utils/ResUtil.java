/*
 * Looks up Android resource ids and values by name at runtime, for code that does not refer to
 * generated R fields directly. Most getters go through getResourceId(Context, ResType, String). It
 * asks Resources.getIdentifier in the context's package, retries with a trailing underscore and
 * then an "hl_" prefix, and returns 0 when nothing matches. The value getters turn that 0 into a
 * fallback such as null, 0 or -1. Reference strings such as "@id/x" or "R.id.x" are normalised and
 * split before the lookup. Styleable entries are read by reflection from the package's R class,
 * and generateId builds synthetic ids from a per-type counter.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 资源文件的辅助类
 * <p>
 * 当您在项目中的module中写res资源，需要获取这些资源时，应使用本类。
 * <p/>
 */
public class ResUtil {

    // 不同像素密度的获取dimens文件名的后缀
    public static final String[] DENSITY = {"", "",//1 2
            "-ldpi", "-mdpi", "",//3 4 5
            "-hdpi", "", "-xhdpi" //6 7 8
    };

    /**
     * Only static helpers; never instantiated.
     */
    private ResUtil() {
    }

    /**
     * 获取id
     *
     * @return
     */
    public static int generateId() {
        // Takes the next id from the ID type's counter; see generateRes for the layout.
        return generateRes(ResType.ID);
    }

    /**
     * Last seed handed out per type, shared by all callers; access is serialised because
     * generateRes is synchronized.
     */
    private static Map<ResType, Short> resSeed = new HashMap<ResUtil.ResType, Short>();

    /**
     * Packs HYBRID's value into the top byte, the type's value into the next byte and a per-type
     * counter into the low 16 bits. For example, the first two ID calls give 126<<24 | 8<<16 | 0 =
     * 0x7E080000, then 0x7E080001. A null type or HYBRID gives 0.
     */
    private synchronized static int generateRes(ResType type) {
        if (type == null || type == ResType.HYBRID) {
            return 0;
        }
        Short seed = resSeed.get(type);
        // The first call for a type starts at 0, and each later call increments the stored seed.
        if (seed == null) {
            seed = 0;
        } else {
            seed++;
        }
        resSeed.put(type, seed);
        int r = ResType.HYBRID.getValue() << 24;
        r = r | (type.getValue() << 16);
        r = r | seed;
        return r;
    }

    /**
     * 获取dimens资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getDimensionId(Context context, String resName) {
        return getResourceId(context, ResType.DIMEN, resName);
    }

    /**
     * 获取属性资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getAttrId(Context context, String resName) {
        return getResourceId(context, ResType.ATTR, resName);
    }

    /**
     * 获取R.styleable.XXX资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getStyleableId(Context context, String resName) {
        try {
            // Scans the nested classes of the package's R class for the one named "styleable". A
            // missing R class, a missing field or an access failure all end in returning 0.
            Class<?>[] classes = Class.forName(context.getPackageName() + ".R").getDeclaredClasses();
            for (Class<?> clazz : classes) {
                if (ResType.STYLEABLE.getType().equals(clazz.getSimpleName())) {
                    for (Field field : clazz.getDeclaredFields()) {
                        if (field.getName().equals(resName)) {
                            try {
                                // The field is static, so Field.getInt ignores the array passed as
                                // instance. The int read is an attribute's index inside its
                                // styleable array.
                                return field.getInt(new int[]{});
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取R.styleable.XXX资源id数组
     *
     * @param context
     * @param resName
     * @return
     */
    public static int[] getStyleableIds(Context context, String resName) {
        try {
            Class<?>[] classes = Class.forName(context.getPackageName() + ".R").getDeclaredClasses();
            for (Class<?> clazz : classes) {
                if (ResType.STYLEABLE.getType().equals(clazz.getSimpleName())) {
                    for (Field field : clazz.getDeclaredFields()) {
                        if (field.getName().equals(resName)) {
                            try {
                                // Same search, but reads the int[] field that lists a styleable's
                                // attribute ids; returns null when it is not found.
                                return (int[]) field.get(new int[]{});
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 依据{@link ResType}和资源名获取资源
     *
     * @param context
     * @param resType
     * @param resName
     * @return
     */
    public static int getResourceId(Context context, ResType resType, String resName) {
        int resId = 0;
        // A null context or type, and HYBRID, which has no Android type name, yield 0 without any
        // lookup.
        if (context == null || resType == null || resType == ResType.HYBRID) {
            return resId;
        }
        try {
            // getIdentifier returns 0 for an unknown name; a thrown exception is logged and also
            // leaves 0.
            resId = context.getResources().getIdentifier(resName, resType.getType(), context.getPackageName());
        } catch (Throwable e) {
            LogUtils.e("exception", e.getMessage());
        }
        if (resId != 0) {
            return resId;
        }
        // 查找带_的资源
        try {
            // Second try with a trailing underscore, so "title" is retried as "title_".
            resId = context.getResources().getIdentifier(resName + "_", resType.getType(), context.getPackageName());
        } catch (Throwable e) {
            LogUtils.e("exception", e.getMessage());
        }
        if (resId != 0) {
            return resId;
        }
        // 查找带hl_前缀的资源
        String resourceName = resName;
        // The third try adds "hl_" unless it is already there. "title" ends at "hl_title_", while
        // "hl_title" is tried as "hl_title_", the same name as the second try.
        if (!resName.startsWith("hl_")) {
            resourceName = "hl_" + resName;
        }
        try {
            resId = context.getResources().getIdentifier(resourceName + "_", resType.getType(), context.getPackageName());
        } catch (Throwable e) {
            LogUtils.e("exception", e.getMessage());
        }
        // 0 here means none of the three names matched.
        return resId;
    }

    /**
     * 依据资源引用获取资源
     *
     * @param context
     * @param resource 如 R.id.xxx 或 @id/xxx 等值
     * @return
     */
    public static int getResourceId(Context context, String resource) {
        int resId = 0;
        if (context == null || resource == null) {
            return resId;
        }
        // Converts the "@type/name" form to "R.type.name" before splitting on dots.
        resource = formatResource(resource);
        String[] resKeys = resource.split("\\.");
        // Only a three-part name starting with "R" is looked up. For example, "@id/title" becomes
        // "R.id.title", splits into R, id, title, and resolves as type ID with name "title". An
        // unknown middle part gives a null type and so 0.
        if (resKeys.length == 3 && "R".equals(resKeys[0])) {
            resId = getResourceId(context, ResType.fromType(resKeys[1]), resKeys[2]);
        }
        return resId;
    }

    /**
     * 依据资源名获取dimens资源
     *
     * @param context
     * @param resName
     * @return
     */
    public static float getDimension(Context context, String resName) {
        int id = getResourceId(context, ResType.DIMEN, resName);
        if (id == 0) {
            // A missing dimension gives 0. A found one is returned by Resources.getDimension,
            // already scaled to pixels.
            return 0;
        }
        return context.getResources().getDimension(id);
    }

    /**
     * 依据资源名获取integer资源，默认值为 -1。
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getInteger(Context context, String resName) {
        // Falls back to -1 when no integer resource matches.
        return getInteger(context, resName, -1);
    }

    /**
     * 依据资源名获取integer资源
     *
     * @param context
     * @param resName
     * @param defValue 默认值
     * @return
     */
    public static int getInteger(Context context, String resName, int defValue) {
        int id = getResourceId(context, ResType.INTEGER, resName);
        // getInteger is only called with a found id; otherwise the default is returned unchanged.
        return id != 0 ? context.getResources().getInteger(id) : defValue;
    }

    /**
     * 获取mipmap资源
     *
     * @param context
     * @param resName
     * @return
     */
    public static Drawable getMipmap(Context context, String resName) {
        int id = getMipmapId(context, resName);
        // Returns null rather than throwing when no mipmap matches.
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /**
     * 获取mipmap资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getMipmapId(Context context, String resName) {
        return getResourceId(context, ResType.MIPMAP, resName);
    }

    /**
     * 获取drawable资源
     *
     * @param context
     * @param resName
     * @return
     */
    public static Drawable getDrawable(Context context, String resName) {
        int id = getDrawableId(context, resName);
        // Returns null rather than throwing when no drawable matches.
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /**
     * 获取drawable资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getDrawableId(Context context, String resName) {
        return getResourceId(context, ResType.DRAWABLE, resName);
    }

    /**
     * 获取layout资源
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getLayout(Context context, String resName) {
        return getResourceId(context, ResType.LAYOUT, resName);
    }

    /**
     * 获取id资源
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getID(Context context, String resName) {
        return getResourceId(context, ResType.ID, resName);
    }

    /**
     * 获取颜色资源
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getColor(Context context, String resName) {
        int id = getResourceId(context, ResType.COLOR, resName);
        // A missing color yields 0, the same int that a fully transparent color resolves to.
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    /**
     * 获取颜色资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getColorId(Context context, String resName) {
        return getResourceId(context, ResType.COLOR, resName);
    }

    /**
     * 获取字符串资源
     *
     * @param context
     * @param resName
     * @return
     */
    public static String getString(Context context, String resName) {
        int id = getStringId(context, resName);
        // Returns null when no string resource matches.
        return id == 0 ? null : context.getResources().getString(id);
    }

    /**
     * 获取字符串资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getStringId(Context context, String resName) {
        return getResourceId(context, ResType.STRING, resName);
    }

    /**
     * 获取style资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getStyleId(Context context, String resName) {
        return getResourceId(context, ResType.STYLE, resName);
    }

    /**
     * 获取动画资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getAnimId(Context context, String resName) {
        return getResourceId(context, ResType.ANIM, resName);
    }

    /**
     * 格式转换
     *
     * @param resource
     * @return
     */
    private static String formatResource(String resource) {
        // Null becomes an empty string, which later fails the three-part check and resolves to 0.
        if (resource == null) {
            return "";
        }
        if (resource.startsWith("@")) {
            int index = resource.indexOf("/");
            // Rewrites only when at least one character lies between "@" and "/" and a name
            // follows. "@/x" and "@id/" stay unchanged and later resolve to 0.
            if (index > 1 && resource.length() > index + 1) {
                resource = "R." + resource.substring(1, index) + "." + resource.substring(index + 1);
            }
        }
        return resource;
    }

    /**
     * 自定义资源类型内部类
     */
    public enum ResType {
        /**
         * The numeric values feed the bit packing in generateRes. The type strings are the Android
         * resource type names passed to getIdentifier and matched against R's nested class names.
         */
        ATTR(1, "attr"),
        DRAWABLE(2, "drawable"),
        LAYOUT(3, "layout"),
        ANIM(4, "anim"),
        RAW(5, "raw"),
        COLOR(6, "color"),
        DIMEN(7, "dimen"),
        ID(8, "id"),
        STRING(9, "string"),
        STYLE(10, "style"),
        XML(11, "xml"),
        INTEGER(12, "integer"),
        STYLEABLE(13, "styleable"),
        MIPMAP(14, "mipmap"),
        /**
         * HYBRID has no Android type; its value only fills the top byte in generateRes, and both
         * lookups and generateRes reject it as a type.
         */
        HYBRID(126, ""),;

        private int value;

        private String type;

        private ResType(int value, String type) {
            this.value = value;
            this.type = type;
        }

        public int getValue() {
            return value;
        }

        public String getType() {
            return type;
        }


        /**
         * Lazy cache from type string to constant, filled with every constant on the first miss.
         */
        private static Map<String, ResType> instances = null;


        /**
         * Null or empty input returns null, and an unknown string returns null after the cache is
         * filled. For example, "dimen" returns DIMEN.
         */
        public static ResType fromType(String type) {
            if (type == null || "".equals(type)) {
                return null;
            }

            if (instances == null) {
                instances = new HashMap<String, ResType>();
            }
            ResType specific = instances.get(type);
            if (specific != null) {
                return specific;
            }
            // Fills the whole map in one pass, so later calls for any known type hit the cache
            // directly.
            for (ResType segment : values()) {
                if (specific == null && segment.getType().equals(type)) {
                    specific = segment;
                }
                instances.put(segment.getType(), segment);
            }
            return specific;
        }
    }

}
