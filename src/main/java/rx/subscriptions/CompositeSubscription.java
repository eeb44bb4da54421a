package rx.subscriptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * Subscription that represents a group of Subscriptions that are unsubscribed together.
 */
public final class CompositeSubscription implements Subscription {

    /**
     * Created lazily and set back to null by clear and unsubscribe, so null means empty. Read and
     * written only while holding this object's monitor.
     */
    private Set<Subscription> subscriptions;
    /**
     * Volatile so the unlocked fast-path checks see a true that was written under the lock. Once
     * true it never goes back to false.
     */
    private volatile boolean unsubscribed;

    public CompositeSubscription() {
    }

    /**
     * Duplicates in the array collapse into one entry, because the set holds each subscription
     * once.
     */
    public CompositeSubscription(final Subscription... subscriptions) {
        this.subscriptions = new HashSet<Subscription>(Arrays.asList(subscriptions));
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    /**
     * Adds a new {@link Subscription} to this {@code CompositeSubscription} if the
     * {@code CompositeSubscription} is not yet unsubscribed. If the {@code CompositeSubscription}
     * <em>is</em> unsubscribed, {@code add} will indicate this by explicitly unsubscribing the new
     * {@code Subscription} as well.
     *
     * @param s
     *            the {@link Subscription} to add
     */
    public void add(final Subscription s) {
        // An already unsubscribed subscription is dropped without being stored, so the set never
        // keeps it.
        if (s.isUnsubscribed()) {
            return;
        }
        // The unlocked read skips the lock once unsubscribed. The second read under the lock stops
        // an add that races with unsubscribe from storing s after the set has been taken.
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new HashSet<Subscription>(4);
                    }
                    subscriptions.add(s);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        s.unsubscribe();
    }

    /**
     * Removes and unsubscribes all subscriptions from this {@code CompositeSubscription}.
     */
    public void clear() {
        if (unsubscribed) {
            return;
        }
        Set<Subscription> subscriptions = null;
        synchronized (this) {
            // Unlike unsubscribe, clear leaves the composite usable, and later adds go into a
            // fresh set.
            if (unsubscribed || this.subscriptions == null) {
                return;
            }
            // The set is swapped out under the lock and iterated outside it, so child callbacks
            // can call back into this composite without deadlock or concurrent modification.
            subscriptions = this.subscriptions;
            this.subscriptions = null;
        }
        unsubscribeFromAll(subscriptions);
    }

    /**
     * Returns true if this {@code CompositeSubscription} has subscriptions, false otherwise.
     *
     * @return {@code true} if this {@code CompositeSubscription} has subscriptions, {@code false} otherwise
     */
    public boolean hasSubscriptions() {
        if (unsubscribed) {
            return false;
        }
        synchronized (this) {
            return !unsubscribed && subscriptions != null && !subscriptions.isEmpty();
        }
    }

    /**
     * Removes a {@link Subscription} from this {@code CompositeSubscription}, and unsubscribes the
     * {@link Subscription}.
     *
     * @param s
     *            the {@link Subscription} to remove
     */
    public void remove(final Subscription s) {
        if (unsubscribed) {
            return;
        }
        boolean unsubscribe = false;
        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            // True only if s was present, so a subscription that is not in the set is never
            // unsubscribed here.
            unsubscribe = subscriptions.remove(s);
        }
        // if we removed successfully we then need to call unsubscribe on it (outside of the lock)
        if (unsubscribe) {
            s.unsubscribe();
        }
    }

    /**
     * Unsubscribes any subscriptions that are currently part of this {@code CompositeSubscription} and remove
     * them from the {@code CompositeSubscription} so that the {@code CompositeSubscription} is empty and in an
     * unusable state.
     */
    @Override
    public void unsubscribe() {
        if (unsubscribed) {
            return;
        }
        Set<Subscription> subscriptions = null;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            // Setting the flag and taking the set in one locked step means only one caller ever
            // gets the set. After this, add unsubscribes its argument directly.
            unsubscribed = true;
            subscriptions = this.subscriptions;
            this.subscriptions = null;
        }
        // we will only get here once
        unsubscribeFromAll(subscriptions);
    }

    /**
     * Calls unsubscribe on every child even when an earlier one throws. The collected throwables
     * are handed to Exceptions.throwIfAny after the loop.
     */
    private static void unsubscribeFromAll(Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }
        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<Throwable>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }

    /**
     * Adds the given subscriptions, skipping those already unsubscribed. If this
     * {@code CompositeSubscription} is unsubscribed, all of them are unsubscribed instead.
     *
     * @param subscriptions
     *            the {@link Subscription}s to add
     */
    public void addAll(Subscription... subscriptions) {
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (this.subscriptions == null) {
                        // On first use the set is sized to the argument count.
                        this.subscriptions = new HashSet<Subscription>(subscriptions.length);
                    }
                    for (Subscription s : subscriptions) {
                        if (s.isUnsubscribed()) {
                            continue;
                        }
                        this.subscriptions.add(s);
                    }
                    return;
                }
            }
        }
        // called outside of the lock
        for (Subscription s : subscriptions) {
            s.unsubscribe();
        }
    }
}
