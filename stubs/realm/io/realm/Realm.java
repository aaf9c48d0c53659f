/*
 * Stand-in for Realm (io.realm), written for this project: the real library loads only on Android
 * devices (native code). One in-memory store, kept for the life of the process, holding a list of
 * objects per model class. Queries return the stored instances, so a change made to one is seen by
 * the next query. Meant for the main thread; no Realm.init is needed.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Realm instance = new Realm();

    private final Map<Class<?>, List<RealmModel>> store = new HashMap<>();
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return instance;
    }

    private List<RealmModel> objectsOf(Class<?> clazz) {
        return store.computeIfAbsent(clazz, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List<E>) (List<?>) objectsOf(clazz));
    }

    /**
     * Makes and stores a new object whose @PrimaryKey field is set to primaryKeyValue. A second
     * object with the same key fails with IllegalArgumentException.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    field.set(object, primaryKeyValue);
                }
            }
            return add(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Stores a copy of the object (its fields copied one by one) and returns the copy; the object
     * passed in stays outside the store.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return add(copy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private <E extends RealmModel> E add(E object) throws IllegalAccessException {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                Object key = field.get(object);
                for (RealmModel stored : objectsOf(object.getClass())) {
                    if (key != null && key.equals(field.get(stored)))
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                }
            }
        }
        objectsOf(object.getClass()).add(object);
        return object;
    }

    void remove(RealmModel object) {
        objectsOf(object.getClass()).remove(object);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        objectsOf(clazz).clear();
    }

    /**
     * Empties the whole store.
     */
    public void deleteAll() {
        store.clear();
    }

    /**
     * Transactions are a flag only: nothing is rolled back, and objects can be changed outside one.
     * Beginning while one is open keeps it open; the first commit closes it.
     */
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Runs the body inside a transaction. Inside an already open one (CartActivity keeps one open
     * while shown) the body just runs and the open transaction stays open.
     */
    public void executeTransaction(Transaction transaction) {
        if (inTransaction) {
            transaction.execute(this);
            return;
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /**
     * Runs the body at once on the calling thread, as executeTransaction does.
     */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    /**
     * Every getDefaultInstance hands out the one store, which lives as long as the process: closing
     * it does nothing.
     */
    public void close() {
    }
}
