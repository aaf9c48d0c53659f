/*
 * Extends an order record with its list of order items, so the order and its lines can be returned
 * together. The copying constructor copies the inherited order fields from an existing record by
 * reflection. The item list is then attached through setItems. The no-argument constructor leaves
 * everything unset.
 */
package com.evnono.creditstore.entity.vo;

import com.evnono.creditstore.entity.T_Order;
import com.evnono.creditstore.entity.T_OrderItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * 实体类：订单
 */
public class T_OrderVo extends T_Order {
    /**
     * Null until setItems is called; the copying constructor never fills it.
     */
    private List<T_OrderItem> items;

    public T_OrderVo() {
    }

    /**
     * 将通过ORM查询出来的实体类中存在，但是继承后的子类中却不存在的属性赋值到子类中，
     *
     * @param order （该参数为ORM查询出来的实体类）；
     */
    public T_OrderVo(T_Order order) {
        // A null order skips copying and leaves every inherited field at its default.
        if (order != null) {
            try {
                Field[] fields = order.getClass().getDeclaredFields();

                for (Field field : fields) {
                    // Each field of the source's runtime class is found by name on T_Order. The
                    // first missing name or access failure throws, and the empty catch silently
                    // ends the copy there.
                    Field myField = getClass().getSuperclass().getDeclaredField(field.getName());
                    boolean isAccessible = field.isAccessible();
                    boolean myAccessible = myField.isAccessible();
                    boolean isStatic = Modifier.isStatic(myField.getModifiers());
                    //static修饰的属性不copy
                    if (!isStatic) {
                        field.setAccessible(true);
                        myField.setAccessible(true);
                        myField.set(this, field.get(order));
                        field.setAccessible(isAccessible);
                        myField.setAccessible(myAccessible);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public List<T_OrderItem> getItems() {
        return items;
    }

    public void setItems(List<T_OrderItem> items) {
        this.items = items;
    }
}
