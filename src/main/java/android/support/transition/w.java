/*
 * Starts a delayed transition on a scene root. The public a(ViewGroup, Transition) pauses anything
 * already running there and captures start values, then a listener of the nested class waits for
 * the root's next pre-draw to capture end values and play. Roots still waiting for that pre-draw
 * sit in the static list c, so a second call before the draw is ignored. Running transitions per
 * root live in the map from a(). Detaching the root before the draw cancels the pending transition
 * and resumes the paused ones.
 */
package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class w {
    /**
     * Default used when the caller passes no transition; only clones of it are ever run.
     */
    private static Transition a = new AutoTransition();
    /**
     * Held through a weak reference, so the map can be collected and a() then starts a fresh empty
     * one.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> b = new ThreadLocal();
    /**
     * Roots whose begin has not yet reached its pre-draw; a plain static list shared by all
     * threads, not per thread like b.
     */
    private static ArrayList<ViewGroup> c = new ArrayList();

    /**
     * One instance is registered for both callbacks on one root, so a() can drop both
     * registrations together.
     */
    private static class a implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        Transition a;
        ViewGroup b;

        a(Transition transition, ViewGroup viewGroup) {
            this.a = transition;
            this.b = viewGroup;
        }

        private void a() {
            this.b.getViewTreeObserver().removeOnPreDrawListener(this);
            this.b.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Cancels the pending begin: its pre-draw will not come, so the transitions paused in
            // c() are resumed here and the captured start values are dropped.
            a();
            w.c.remove(this.b);
            ArrayList transitions = (ArrayList) w.a().get(this.b);
            if (transitions != null && transitions.size() > 0) {
                Iterator it = transitions.iterator();
                while (it.hasNext()) {
                    ((Transition) it.next()).resume(this.b);
                }
            }
            this.a.clearValues(true);
        }

        @Override
        public boolean onPreDraw() {
            a();
            // False when the root is no longer pending, in which case nothing is played and the
            // draw proceeds.
            if (!w.c.remove(this.b)) {
                return true;
            }
            final ArrayMap runningTransitions = w.a();
            ArrayList transitions = (ArrayList) runningTransitions.get(this.b);
            ArrayList previousTransitions = null;
            if (transitions == null) {
                transitions = new ArrayList();
                runningTransitions.put(this.b, transitions);
            } else if (transitions.size() > 0) {
                // Snapshot of the transitions paused in c(), taken before this one is added so the
                // new transition is not resumed along with them.
                previousTransitions = new ArrayList(transitions);
            }
            transitions.add(this.a);
            // Drop the transition from the running list once it has ended
            this.a.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition finished) {
                    ((ArrayList) runningTransitions.get(a.this.b)).remove(finished);
                }
            });
            // Captures end values now that the change is laid out; start values were taken in c()
            // with true.
            this.a.captureValues(this.b, false);
            if (previousTransitions != null) {
                Iterator it = previousTransitions.iterator();
                while (it.hasNext()) {
                    ((Transition) it.next()).resume(this.b);
                }
            }
            this.a.playTransition(this.b);
            return true;
        }
    }

    // Per-thread map of scene roots to the transitions running on them
    static ArrayMap<ViewGroup, ArrayList<Transition>> a() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> reference = b.get();
        ArrayMap<ViewGroup, ArrayList<Transition>> map = reference == null ? null : reference.get();
        if (map == null) {
            map = new ArrayMap();
            b.set(new WeakReference(map));
        }
        return map;
    }

    private static void b(ViewGroup viewGroup, Transition transition) {
        if (transition != null && viewGroup != null) {
            a transitionListener = new a(transition, viewGroup);
            viewGroup.addOnAttachStateChangeListener(transitionListener);
            viewGroup.getViewTreeObserver().addOnPreDrawListener(transitionListener);
        }
    }

    /**
     * Prepares the start state: pauses transitions already running on the root, records start
     * values, and exits the root's current scene.
     */
    private static void c(ViewGroup viewGroup, Transition transition) {
        ArrayList transitions = (ArrayList) a().get(viewGroup);
        if (transitions != null && transitions.size() > 0) {
            Iterator it = transitions.iterator();
            while (it.hasNext()) {
                Transition running = (Transition) it.next();
                running.pause(viewGroup);
            }
        }
        if (transition != null) {
            transition.captureValues(viewGroup, true);
        }
        Scene current = Scene.getCurrentScene(viewGroup);
        if (current != null) {
            current.exit();
        }
    }

    public static void a(ViewGroup viewGroup, Transition transition) {
        Transition chosen;
        // At most one pending begin per root, and only while ViewCompat.isLaidOut reports
        // true for it.
        if (!c.contains(viewGroup) && ViewCompat.isLaidOut(viewGroup)) {
            c.add(viewGroup);
            if (transition == null) {
                chosen = a;
            } else {
                chosen = transition;
            }
            // Captures and plays on a clone, so the shared default and the caller's object are
            // left as they were.
            transition = chosen.clone();
            c(viewGroup, transition);
            // Runs after c(), which reads the current scene before it is cleared here.
            Scene.setCurrentScene(viewGroup, null);
            b(viewGroup, transition);
        }
    }
}
