// Stand-in for Vault's Economy: balances kept in memory; each deposit is printed.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {

    private final Map<String, Double> balances = new HashMap<>();

    public double depositPlayer(String player, double amount) {
        double balance = getBalance(player) + amount;
        balances.put(player, balance);
        System.out.println("[Vault] Deposited " + amount + " to " + player + ", balance " + balance);
        return balance;
    }

    public double getBalance(String player) {
        return balances.getOrDefault(player, 0.0);
    }
}
