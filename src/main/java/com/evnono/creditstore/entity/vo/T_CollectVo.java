/*
 * Extends a favourites record with a view of the goods it refers to, so both can be returned
 * together. The copying constructor fills the inherited fields from an existing record by
 * reflection. setGoods then attaches the goods view. The no-argument constructor leaves every
 * field unset.
 */
package com.evnono.creditstore.entity.vo;

import com.evnono.creditstore.entity.T_Collect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 实体类：收藏夹的商品返回实体
 */
public class T_CollectVo extends T_Collect {
    private T_GoodsVo goods;

    public T_CollectVo() {
    }

    /**
     * 将通过ORM查询出来的实体类中存在，但是继承后的子类中却不存在的属性赋值到子类中，
     *
     * @param collect （该参数为ORM查询出来的实体类）；
     */
    public T_CollectVo(T_Collect collect) {
        // A null record yields an instance with all inherited fields at their default values.
        if (collect != null) {
            try {
                Field[] fields = collect.getClass().getDeclaredFields();

                for (Field field : fields) {
                    // Each field declared on the source's runtime class is looked up by name on
                    // the parent type. If the parent lacks that name, the lookup throws and the
                    // empty catch ends the loop, leaving the remaining fields unset.
                    Field myField = getClass().getSuperclass().getDeclaredField(field.getName());
                    boolean isAccessible = field.isAccessible();
                    boolean myAccessible = myField.isAccessible();
                    boolean isStatic = Modifier.isStatic(myField.getModifiers());
                    //static修饰的属性不copy
                    if (!isStatic) {
                        field.setAccessible(true);
                        myField.setAccessible(true);
                        // Object fields are copied by reference, so this instance shares any
                        // mutable values with the source record.
                        myField.set(this, field.get(collect));
                        // Restores both accessibility flags so that the reflective access does not
                        // stay switched on.
                        field.setAccessible(isAccessible);
                        myField.setAccessible(myAccessible);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取商品
     *
     * @return 商品
     */
    public T_GoodsVo getGoods() {
        return goods;
    }

    /**
     * @param goods 设置商品
     */
    public void setGoods(T_GoodsVo goods) {
        this.goods = goods;
    }
}
