package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class w {
    private static u a = new e();
    /**
     * Held per thread through a weak reference only, so the map can be collected and is then
     * rebuilt empty by a().
     */
    private static ThreadLocal<WeakReference<android.support.v4.g.a<ViewGroup, ArrayList<u>>>> b = new ThreadLocal();
    /**
     * Roots with a pending begin. a(ViewGroup, u) skips a root while it is listed here, until
     * onPreDraw or a detach removes it.
     */
    private static ArrayList<ViewGroup> c = new ArrayList();

    private static class a implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        u a;
        ViewGroup b;

        a(u transition, ViewGroup viewGroup) {
            this.a = transition;
            this.b = viewGroup;
        }

        /**
         * Removes both hooks, so each registration fires at most once.
         */
        private void a() {
            this.b.getViewTreeObserver().removeOnPreDrawListener(this);
            this.b.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            a();
            w.c.remove(this.b);
            ArrayList transitions = (ArrayList) w.a().get(this.b);
            if (transitions != null && transitions.size() > 0) {
                Iterator it = transitions.iterator();
                while (it.hasNext()) {
                    ((u) it.next()).e(this.b);
                }
            }
            this.a.a(true);
        }

        @Override
        public boolean onPreDraw() {
            a();
            // If the root is no longer listed (for example, a detach already ran), nothing starts.
            // Returning true still lets the frame draw.
            if (!w.c.remove(this.b)) {
                return true;
            }
            final android.support.v4.g.a runningTransitions = w.a();
            ArrayList transitions = (ArrayList) runningTransitions.get(this.b);
            ArrayList previousTransitions = null;
            if (transitions == null) {
                transitions = new ArrayList();
                runningTransitions.put(this.b, transitions);
            } else if (transitions.size() > 0) {
                // Copied before this.a is added, so the loop below reaches only the earlier
                // entries and never the new one.
                previousTransitions = new ArrayList(transitions);
            }
            transitions.add(this.a);
            // Drop the transition from the running list once it has ended
            this.a.a(new v() {
                @Override
                public void a(u finished) {
                    ((ArrayList) runningTransitions.get(a.this.b)).remove(finished);
                }
            });
            this.a.a(this.b, false);
            if (previousTransitions != null) {
                Iterator it = previousTransitions.iterator();
                while (it.hasNext()) {
                    ((u) it.next()).e(this.b);
                }
            }
            this.a.a(this.b);
            return true;
        }
    }

    // Per-thread map of scene roots to the transitions running on them
    static android.support.v4.g.a<ViewGroup, ArrayList<u>> a() {
        WeakReference<android.support.v4.g.a<ViewGroup, ArrayList<u>>> reference = b.get();
        android.support.v4.g.a<ViewGroup, ArrayList<u>> map = reference == null ? null : reference.get();
        // Null both when this thread never set a map and when the weak reference was cleared.
        if (map == null) {
            map = new android.support.v4.g.a();
            b.set(new WeakReference(map));
        }
        return map;
    }

    private static void b(ViewGroup viewGroup, u transition) {
        if (transition != null && viewGroup != null) {
            a transitionListener = new a(transition, viewGroup);
            viewGroup.addOnAttachStateChangeListener(transitionListener);
            viewGroup.getViewTreeObserver().addOnPreDrawListener(transitionListener);
        }
    }

    private static void c(ViewGroup viewGroup, u transition) {
        ArrayList transitions = (ArrayList) a().get(viewGroup);
        if (transitions != null && transitions.size() > 0) {
            Iterator it = transitions.iterator();
            while (it.hasNext()) {
                u running = (u) it.next();
                running.d(viewGroup);
            }
        }
        if (transition != null) {
            transition.a(viewGroup, true);
        }
        t current = t.a(viewGroup);
        if (current != null) {
            current.a();
        }
    }

    public static void a(ViewGroup viewGroup, u transition) {
        u chosen;
        // At most one pending begin per root, and only while android.support.v4.view.s.u reports
        // true for it.
        if (!c.contains(viewGroup) && android.support.v4.view.s.u(viewGroup)) {
            c.add(viewGroup);
            if (transition == null) {
                chosen = a;
            } else {
                chosen = transition;
            }
            transition = chosen.m();
            c(viewGroup, transition);
            // Runs after c(), which reads t.a(viewGroup) before it is cleared here.
            t.a(viewGroup, null);
            b(viewGroup, transition);
        }
    }
}
