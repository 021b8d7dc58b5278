/*
 * Prices an order by its name's length, so "main" with total(2) gives 8.
 */
package demo;

public class Order {
    private String name;

    public Order(String name) {
        this.name = name;
    }

    public int total(int count) {
        return price() * count;
    }

    int price() {
        return name.length();
    }
}
