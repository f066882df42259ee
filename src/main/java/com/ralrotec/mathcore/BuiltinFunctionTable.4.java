package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CUtility.ViewWindow;
import com.ralrotec.cfoundation.RealResult;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.GraphWindow;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.ModeSettings;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;

// Built-in function objects. Each one either reads its numeric arguments into a set of
// values, or takes two numbers and one or two lists, and calls the matching solver in FinancialMath.
public abstract class BuiltinFunctionTable {
    /**
     * Bisection entry. Arguments fill view slots in the order xMin, yMin, yMax, xScale, yScale,
     * thetaMin, thetaMax. xMax is never taken from an argument, so it keeps the value from the
     * defaults or the window.
     */
    public static MCFunctions bisectionFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            boolean ok = true;

            // The fresh view is used only when a window is supplied. Otherwise it is replaced
            // wholesale by the default set, so no field of the fresh object survives.
            ViewWindow view = new ViewWindow();
            // With no window, every slot an argument does not cover keeps the value from
            // createDefaultTvm.
            if (arg3==null) {
                view = FinancialMath.createDefaultTvm();
            }
            else {
                // A non-null arg3 must be a GraphWindow, or this cast throws ClassCastException.
                // Each view field takes the window field named on its own line, so the names do
                // not pair up one to one.
                GraphWindow graphWindow = (GraphWindow) arg3;
                view.xMin = graphWindow.xMin;
                view.xMax = graphWindow.yMin;
                view.yMin = graphWindow.xMax;
                view.yMax = graphWindow.yMax;
                view.xScale = graphWindow.zMin;
                view.yScale = graphWindow.yScale;
                view.thetaMin = graphWindow.xScale;
                view.thetaMax = graphWindow.zScale;
            }

            // With no arguments, the view goes to the solver exactly as seeded above. From 1 to 7
            // arguments overwrite a leading run of slots in this function's order. More than 7
            // return TI_ERROR_ARGUMENT at once, before any type check.
            if (arg1.size()!=0) {
                if (arg1.size()==1) {
                    MCObject a = arg1.get(0);
                    if (a!=null && a.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==2) {
                    MCObject a = arg1.get(0);
                    // With two arguments, size()-1 is index 1, so this is the second argument.
                    MCObject b = arg1.get(arg1.size()-1);
                    // Slots are written only when every argument in the branch is real. A single
                    // non-real value leaves the whole view untouched and sets ok to false.
                    if (a.isRealNumber()==true && b.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==3) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==4) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==5) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber() == true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==6) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber() == true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==7) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(5);
                    MCObject g = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber() == true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true && g.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                        view.thetaMax = g.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
            }

            // The type error is reported only after the count check has passed. A call with too
            // many arguments therefore reports TI_ERROR_ARGUMENT even when some of them are not
            // real.
            if (ok==false)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

            // The solver needs these two values to have opposite signs.
            if ((view.yMin * view.xScale) > 0.0)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_NO_SIGN_CHNG);

            // Reaching here means yMin*xScale <= 0. For example, -100 and 50 give -5000 and pass,
            // while 100 and 50 give 5000 and are rejected. A zero in either value also passes. The
            // check uses the values after argument overrides, so defaults alone can trigger it.
            RealResult r = FinancialMath.solveRate(view);
            // Any solver failure is passed on as the solver's own error code, not remapped here.
            if (r.getErrorCondition()!=ErrorCondition.TI_SUCCESS) {
                return MCObject.fromErrorCondition(r.getErrorCode());
            }
            return MCObject.wrapReal(r.getValue());
        }
    };

    /**
     * Secant entry. Arguments fill view slots in the order xMin, xMax, yMax, xScale, yScale,
     * thetaMin, thetaMax. yMin is never set from an argument, and there is no sign-change precheck
     * before the solver.
     */
    public static MCFunctions secantFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            boolean ok = true;
            ViewWindow view = new ViewWindow();
            // Same seeding as the other three solver entries: the defaults when arg3 is null,
            // otherwise a copy of the window's eight fields.
            if (arg3==null) {
                view = FinancialMath.createDefaultTvm();
            }
            else {
                GraphWindow graphWindow = (GraphWindow) arg3;
                view.xMin = graphWindow.xMin;
                view.xMax = graphWindow.yMin;
                view.yMin = graphWindow.xMax;
                view.yMax = graphWindow.yMax;
                view.xScale = graphWindow.zMin;
                view.yScale = graphWindow.yScale;
                view.thetaMin = graphWindow.xScale;
                view.thetaMax = graphWindow.zScale;
            }

            // Any argument count above 7 returns TI_ERROR_ARGUMENT, and an empty list keeps the
            // seeded view.
            if (arg1.size()!=0) {
                if (arg1.size()==1) {
                    MCObject a = arg1.get(0);
                    if (a!=null && a.isRealNumber()==true)
                        view.xMin = a.Number.doubleValue();
                    else
                        ok = false;
                }
                else
                if (arg1.size()==2) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(arg1.size()-1);
                    // Both values must be real before either slot changes, so a partial overwrite
                    // never reaches the solver.
                    if (a.isRealNumber()==true && b.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==3) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==4) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==5) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==6) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(arg1.size()-1);

                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==7) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(5);
                    MCObject g = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true && g.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                        view.thetaMax = g.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
               else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
            }

            // The data-type error takes priority over anything the solver would report, because
            // the solver is never called when ok is false.
            if (ok==false)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

            // A result is wrapped as a real only on TI_SUCCESS. Every other condition returns its
            // error code.
            RealResult r = FinancialMath.solvePresentValue(view);
            if (r.getErrorCondition()!=ErrorCondition.TI_SUCCESS) {
                return MCObject.fromErrorCondition(r.getErrorCode());
            }
            return MCObject.wrapReal(r.getValue());
        }

    };

    /**
     * Brent entry. Arguments fill view slots in the order xMax, yMin, yMax, xScale, yScale,
     * thetaMin, thetaMax. The first argument goes to xMax rather than xMin, so xMin comes only
     * from the defaults or the window.
     */
    public static MCFunctions brentFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            boolean ok = true;
            ViewWindow view = new ViewWindow();
            // Slots the arguments do not reach keep the seeded value, so the same call can give
            // different results with and without a window.
            if (arg3==null) {
                view = FinancialMath.createDefaultTvm();
            }
            else {
                GraphWindow graphWindow = (GraphWindow) arg3;
                view.xMin = graphWindow.xMin;
                view.xMax = graphWindow.yMin;
                view.yMin = graphWindow.xMax;
                view.yMax = graphWindow.yMax;
                view.xScale = graphWindow.zMin;
                view.yScale = graphWindow.yScale;
                view.thetaMin = graphWindow.xScale;
                view.thetaMax = graphWindow.zScale;
            }

            // Accepted argument counts run from 0 to 7. Anything larger returns TI_ERROR_ARGUMENT
            // before the type check.
            if (arg1.size()!=0) {
                if (arg1.size()==1) {
                    MCObject a = arg1.get(0);
                    if (a!=null && a.isRealNumber()==true)
                        view.xMax = a.Number.doubleValue();
                    else
                        ok = false;
                }
                else
                if (arg1.size()==2) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(arg1.size()-1);
                    // The view changes only if every argument in this branch is real. Otherwise ok
                    // is false and the view is left as seeded.
                    if (a.isRealNumber()==true && b.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==3) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==4) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==5) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==6) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==7) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(5);
                    MCObject g = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true && g.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                        view.thetaMax = g.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
               else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
            }

            if (ok==false)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

            // Errors from the solver pass through unchanged as its error code.
            RealResult r = FinancialMath.solvePeriods(view);
            if (r.getErrorCondition()!=ErrorCondition.TI_SUCCESS) {
                return MCObject.fromErrorCondition(r.getErrorCode());
            }
            return MCObject.wrapReal(r.getValue());
        }
    };

    /**
     * Newton entry. Arguments fill view slots in the order xMin, xMax, yMin, yMax, yScale,
     * thetaMin, thetaMax. xScale is skipped, so the fifth argument lands in yScale and xScale
     * comes only from the defaults or the window.
     */
    public static MCFunctions newtonFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            boolean ok = true;
            ViewWindow view = new ViewWindow();
            // With no window, the defaults supply every slot the arguments leave alone, including
            // xScale, which no argument can set here.
            if (arg3==null) {
                view = FinancialMath.createDefaultTvm();
            }
            else {
                GraphWindow graphWindow = (GraphWindow) arg3;
                view.xMin = graphWindow.xMin;
                view.xMax = graphWindow.yMin;
                view.yMin = graphWindow.xMax;
                view.yMax = graphWindow.yMax;
                view.xScale = graphWindow.zMin;
                view.yScale = graphWindow.yScale;
                view.thetaMin = graphWindow.xScale;
                view.thetaMax = graphWindow.zScale;
            }

            // Counts from 1 to 7 overwrite a prefix of the slot order above. A count above 7
            // returns TI_ERROR_ARGUMENT.
            if (arg1.size()!=0) {
                if (arg1.size()==1) {
                    MCObject a = arg1.get(0);
                    if (a!=null && a.isRealNumber()==true)
                        view.xMin = a.Number.doubleValue();
                    else
                        ok = false;
                }
                else
                if (arg1.size()==2) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==3) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==4) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                        view.yMax = d.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==5) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(arg1.size()-1);
                    // With five arguments, the last one goes to yScale, not xScale, unlike the
                    // other three entries.
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                        view.yMax = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==6) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                        view.yMax = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==7) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(5);
                    MCObject g = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true && g.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                        view.yMax = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                        view.thetaMax = g.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
               else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
            }

            // Reached with ok false only when some argument in the matched branch was not real.
            if (ok==false)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

            // Solver failures return the solver's own error code. Success returns the value
            // wrapped as a real.
            RealResult r = FinancialMath.solveFutureValue(view);
            if (r.getErrorCondition()!=ErrorCondition.TI_SUCCESS) {
                return MCObject.fromErrorCondition(r.getErrorCode());
            }
            return MCObject.wrapReal(r.getValue());
        }

    };

    /**
     * Takes no view at all, and arg3 is not read. Exactly 3 arguments (two numbers and one list)
     * or 4 arguments (two numbers and two lists) are accepted. Any other count returns
     * TI_ERROR_ARGUMENT.
     */
    public static MCFunctions systemSolverFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            // The three-argument form sends the single list to netPresentValue. The result object
            // from that call is returned as is, without the success check the entries above apply.
            if (arg1.size()==3) {
                MCObject a = arg1.get(0);
                MCObject b = arg1.get(1);
                MCObject c = arg1.get(arg1.size()-1);
                // The two scalars are tested with isNumber, not the isRealNumber test used by the
                // other entries. The third argument must pass MCObject.isList before the cast to
                // MCList.
                if (a.isNumber()==true && b.isNumber()==true && MCObject.isList(c)==true) {
                    return FinancialMath.netPresentValue(a, b, (MCList)c);
                }
                else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            else
            if (arg1.size()==4) {
                // The four-argument form needs both trailing arguments to be lists. A list in only
                // one of them gives TI_ERROR_DATA_TYPE.
                MCObject a = arg1.get(0);
                MCObject b = arg1.get(1);
                MCObject c = arg1.get(2);
                MCObject d = arg1.get(arg1.size()-1);

                // The lists go to netPresentValueDual in argument order, and its result is
                // returned directly.
                if (a.isNumber()==true && b.isNumber()==true && MCObject.isList(c)==true && MCObject.isList(d)==true)
                    return FinancialMath.netPresentValueDual(a, b, (MCList)c, (MCList)d);
                else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            else
               return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };
}
