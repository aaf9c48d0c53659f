/*
 * Extends a goods record with its SKU list and the caller's favourites record, so both can be
 * returned with the goods. The copying constructor copies the inherited fields from an existing
 * goods record by reflection. The SKU list and the favourites record are then set separately
 * through their setters, and both stay null until they are set.
 */
package com.evnono.creditstore.entity.vo;

import com.evnono.creditstore.entity.T_Collect;
import com.evnono.creditstore.entity.T_Goods;
import com.evnono.creditstore.entity.T_Sku;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * 实体类：商品的返回实体
 */
public class T_GoodsVo extends T_Goods {
    //商品sku集合
    private List<T_Sku> skus;
    //收藏商品
    private T_Collect collect;

    public T_GoodsVo() {
    }

    /**
     * 将通过ORM查询出来的实体类中存在，但是继承后的子类中却不存在的属性赋值到子类中，
     *
     * @param goods （该参数为ORM查询出来的实体类）；
     */
    public T_GoodsVo(T_Goods goods) {
        // With a null argument nothing is copied, and the result is an empty goods view.
        if (goods != null) {
            try {
                Field[] fields = goods.getClass().getDeclaredFields();

                for (Field field : fields) {
                    // Fields are matched by name between the source's runtime class and the parent
                    // type T_Goods. The first name that cannot be found throws, and the empty
                    // catch stops copying at that point, so earlier fields are kept and later ones
                    // stay at their defaults.
                    Field myField = getClass().getSuperclass().getDeclaredField(field.getName());
                    boolean isAccessible = field.isAccessible();
                    boolean myAccessible = myField.isAccessible();
                    // Static fields are skipped because they belong to the class, not to the
                    // record, and setting them would change every instance.
                    boolean isStatic = Modifier.isStatic(myField.getModifiers());
                    //static修饰的属性不copy
                    if (!isStatic) {
                        field.setAccessible(true);
                        myField.setAccessible(true);
                        // Copies the value, or for objects the reference, so the new instance and
                        // the source share mutable members.
                        myField.set(this, field.get(goods));
                        field.setAccessible(isAccessible);
                        myField.setAccessible(myAccessible);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取商品SKU集合
     *
     * @return 商品SKU集合
     */
    public List<T_Sku> getSkus() {
        return skus;
    }

    /**
     * @param skus 设置商品SKU集合
     */
    public void setSkus(List<T_Sku> skus) {
        // The list is stored as given, with no copy made, so changes the caller later makes to it
        // are visible here.
        this.skus = skus;
    }

    /**
     * 收藏记录
     *
     * @return 收藏记录
     */
    public T_Collect getCollect() {
        return collect;
    }

    /**
     * 收藏记录
     *
     * @param collect 收藏记录
     */
    public void setCollect(T_Collect collect) {
        this.collect = collect;
    }
}
