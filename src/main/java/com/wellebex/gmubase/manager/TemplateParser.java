/*
 * Holds a map from template name to TemplateItem, filled first from the app's template.xml
 * resource in the constructor. addDefaultTemplate then tops it up but never overwrites a name that
 * is already present. Callers can look templates up by exact name, find a name from part of a
 * class name, or take a copy of every item.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析tempate.xml文件
 *
 */
public class TemplateParser {

    public static final String TAG = TemplateParser.class.getName();

    /**
     * Keyed by template name; a later page element in the XML with the same name replaces the
     * earlier one, because put overwrites.
     */
    private Map<String, TemplateItem> templates = new HashMap<String, TemplateItem>();

    /**
     * Parsing runs once here, so XML templates are in place before any default registration can
     * reach the map.
     */
    public TemplateParser(Context context) {
        parse(context);
    }

    public TemplateItem getTemplate(String template) {
        return templates.get(template);
    }

    /**
     * Returns the key of the first entry whose class name contains the given text, not only an
     * exact match. When several classes match, HashMap iteration order decides which key comes
     * back; when none matches, the result is null.
     */
    public String getTemplateKeyName(String templateClassname) {
        Iterator<Map.Entry<String, TemplateItem>> iterator = templates.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, TemplateItem> entry = iterator.next();
            if (entry.getValue().getClassname().contains(templateClassname)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns a new list, so changing it does not touch the map; its order follows HashMap
     * iteration.
     */
    public ArrayList<TemplateItem> getAllTemplates() {
        return new ArrayList<TemplateItem>(templates.values());
    }

    private void parse(Context context) {

        // With no context the map stays empty, and only templates added later through
        // addDefaultTemplate will exist.
        if (context == null) {
            LogUtils.i(TAG, "There is no activity. Is this on the lock screen?");
            return;
        }

        // Looks for xml/template first under the package of the context's own class, then under
        // the application package name. getIdentifier returns 0 when the resource is not found.
        Resources resources = context.getResources();

        // 兼容宿主包名替换
        int id = resources.getIdentifier("template", "xml", context.getClass().getPackage().getName());
        // 找不到时按应用包名查找
        if (id == 0) {
            id = resources.getIdentifier("template", "xml", context.getPackageName());
            LogUtils.i(TAG, "template.xml missing. hybrid replace ...");
        }

        // Still 0 after both lookups means there is no template.xml, and the map stays empty.
        if (id == 0) {
            LogUtils.d(TAG, "template.xml missing....");
            return;
        }

        XmlResourceParser xmlParser = resources.getXml(id);

        // Starting at -1 skips tag handling on the first pass, so the loop's first real work is
        // the next() call below.
        int eventType = -1;
        TemplateItem current = null;
        while (eventType != XmlResourceParser.END_DOCUMENT) {

            if (eventType == XmlResourceParser.START_TAG) {

                String element = xmlParser.getName();

                if ("page".equals(element)) {

                    String templateName = xmlParser.getAttributeValue(null, "name");
                    String clazz = xmlParser.getAttributeValue(null, "class");
                    // A page missing name or class clears current, so its init-param children are
                    // dropped rather than attached to the previous page.
                    if (templateName == null || clazz == null) {
                        current = null;
                    } else {
                        current = new TemplateItem(templateName, clazz);
                        templates.put(templateName, current);
                    }
                } else if ("init-param".equals(element)) {
                    String paramName = xmlParser.getAttributeValue(null, "name");
                    String paramValue = xmlParser.getAttributeValue(null, "value");
                    if (current != null) {
                        current.getBundle().putString(checkParamName(paramName), paramValue);
                    }
                }
            }

            try {
                eventType = xmlParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds only if the name is absent; for example, with main already read from XML,
     * addDefaultTemplate("main", ...) changes nothing.
     */
    public void addDefaultTemplate(String templateName, String className) {
        if (!templates.containsKey(templateName)) {
            TemplateItem current = new TemplateItem(templateName, className);
            templates.put(templateName, current);
        }
    }

    private String checkParamName(String paramName) {
        if ("header".equals(paramName))
            return "hl_key_header";
        if ("footer".equals(paramName))
            return "hl_key_footer";

        return paramName;
    }
}
