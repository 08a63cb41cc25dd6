// Stand-in for the Bukkit API: a player's inventory; addItem prints what was added.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {

    private final String owner;
    private final List<ItemStack> contents = new ArrayList<>();

    public PlayerInventory(String owner) {
        this.owner = owner;
    }

    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            contents.add(item);
            System.out.println(owner + " received " + item);
        }
    }

    public List<ItemStack> getContents() {
        return contents;
    }
}
