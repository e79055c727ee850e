package com.alritro.nest.light.mode;

import java.util.List;

/**
 * 轻应用菜单: each item's name is shown and its method is the JS method it calls.
 */
public class Menu {
    /**
     * items stays null until it is set.
     */
    public List<Item> items;

    public static class Item {
        public String name;
        public String method;
    }
}
