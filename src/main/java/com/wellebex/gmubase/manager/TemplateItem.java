package com.wellebex.gmubase.manager;

import android.os.Bundle;

/**
 * template.xml中的一个页面模板：模板名、页面类名及init-param参数
 */
public class TemplateItem {
    private String name;
    private String classname;
    private Bundle bundle = new Bundle();

    public TemplateItem(String name, String className) {
        this.name = name;
        this.classname = className;
    }

    public String getClassname() {
        return classname;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
