/*
 * Holds one shared, stateless callback object per calculator operation, each created once when the
 * class initializes. Every callback casts the core it is given and passes its remaining arguments,
 * in the same order and unchanged, to a single handler method, then returns that method's result
 * as is. Two shapes exist: the five-argument CoreFunction.Callback used for expressions,
 * statistics and drawing, and CoreFunction.ExtendedCallback, which also carries a MutableInt and
 * an int cols for program commands. No entry validates its arguments or keeps any state between
 * calls. A core handed to an entry must already be of the type that entry casts to.
 */
package com.ralrotec.calculationcore;

import android.util.MutableInt;

/**
 * Static table of evaluation callbacks. Each entry forwards its arguments to one handler
 * on the evaluating core (TokenEvaluator, ProgramExecutor or the CalculationCoreBase itself).
 */
public class OperationRegistry {

    /**
     * The cast to TokenEvaluator has no instanceof check. A core of any other type throws
     * ClassCastException before tTest runs, and a null core passes the cast but fails with
     * NullPointerException at the call. The same holds for every entry below that casts to
     * TokenEvaluator.
     */
    public static final CoreFunction.Callback tTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).tTest(node, expr, flag, acc);
    /**
     * The lambda parameters node, expr, flag and acc are the same five arguments that the named
     * dispatch classes further down call n, e, p and acc. They are passed in the same order in
     * both forms.
     */
    public static final CoreFunction.Callback twoSampleTTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).twoSampleTTest(node, expr, flag, acc);
    public static final CoreFunction.Callback twoPropZTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).twoPropZTest(node, expr, flag, acc);

    /**
     * The interval and test entries in this stretch each call their own TokenEvaluator method.
     * Changing one of them therefore touches only that method, unlike the distribution entries,
     * which share evalBuiltin.
     */
    public static final CoreFunction.Callback zIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).zInterval(node, expr, flag, acc);
    public static final CoreFunction.Callback tIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).tInterval(node, expr, flag, acc);
    public static final CoreFunction.Callback twoSampleZIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).twoSampleZInterval(node, expr, flag, acc);
    public static final CoreFunction.Callback twoSampleTIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).twoSampleTInterval(node, expr, flag, acc);
    /**
     * chiSquareTestOperation and chiSquareGoodnessOfFitOperation reach different methods,
     * chiSquareTest and chiSquareGofTest, so the two chi-square forms never share argument
     * handling.
     */
    public static final CoreFunction.Callback chiSquareTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).chiSquareTest(node, expr, flag, acc);
    public static final CoreFunction.Callback chiSquareGoodnessOfFitOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).chiSquareGofTest(node, expr, flag, acc);
    public static final CoreFunction.Callback twoSampleFTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).twoSampleFTest(node, expr, flag, acc);
    public static final CoreFunction.Callback linRegTTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).linRegTTest(node, expr, flag, acc);
    public static final CoreFunction.Callback linRegTIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).linRegTInterval(node, expr, flag, acc);

    /**
     * anovaOperation forwards to oneWayAnova. Whatever that method returns, including null,
     * becomes this entry's result unchanged.
     */
    public static final CoreFunction.Callback anovaOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).oneWayAnova(node, expr, flag, acc);
    /**
     * normalPdfOperation and normalCdfOperation both call evalBuiltin with exactly the arguments
     * they receive. Nothing in the lambda tells them apart, so evalBuiltin must pick the function
     * from node, expr, flag or acc. The two fields are still separate objects, so anything keyed
     * on callback identity can distinguish them.
     */
    public static final CoreFunction.Callback normalPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    /**
     * This body is identical to the previous entry, so the two entries behave the same once
     * called.
     */
    public static final CoreFunction.Callback normalCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);

    /**
     * The inverse normal and inverse t entries join the shared evalBuiltin route as well. Here
     * too, the choice of function falls to what evalBuiltin reads from its arguments.
     */
    public static final CoreFunction.Callback inverseNormalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback inverseTOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback tPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);

    /**
     * zTest, twoSampleZTest and onePropZTest each get a dedicated method rather than evalBuiltin.
     * The extra space before the equals sign in these lines has no effect.
     */
    public static final CoreFunction.Callback zTestOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).zTest(node, expr, flag, acc);
    public static final CoreFunction.Callback twoSampleZTestOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).twoSampleZTest(node, expr, flag, acc);
    public static final CoreFunction.Callback onePropZTestOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).onePropZTest(node, expr, flag, acc);
    /**
     * The one- and two-proportion interval entries also call their own methods, matching the test
     * entries that sit next to them.
     */
    public static final CoreFunction.Callback onePropZIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).onePropZInterval(node, expr, flag, acc);
    public static final CoreFunction.Callback twoPropZIntervalOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).twoPropZInterval(node, expr, flag, acc);

    /**
     * The tCdf, chi-square and F density and cumulative entries return evalBuiltin's result
     * directly. Any error or special value comes from evalBuiltin, not from this table.
     */
    public static final CoreFunction.Callback tCdfOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback chiSquarePdfOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback chiSquareCdfOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback fPdfOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback fCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);

    /**
     * The binomial, Poisson and geometric pdf and cdf entries share evalBuiltin too, so all six
     * reach the same method with nothing added.
     */
    public static final CoreFunction.Callback binomialPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback binomialCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback poissonPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback poissonCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback geometricPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback geometricCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    /**
     * Each of the four distribution shade entries calls a different drawing method: normal calls
     * addRectangle, t calls addShadeRegion, chi-square calls addShadeRegionAlt and F calls
     * addShadedBounds. Changing how one distribution is shaded means editing that method, not this
     * line.
     */
    public static final CoreFunction.Callback shadeNormalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addRectangle(node, expr, flag, acc);
    public static final CoreFunction.Callback shadeTOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addShadeRegion(node, expr, flag, acc);
    public static final CoreFunction.Callback shadeChiSquareOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addShadeRegionAlt(node, expr, flag, acc);
    public static final CoreFunction.Callback shadeFOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addShadedBounds(node, expr, flag, acc);
    /**
     * inverseBinomialOperation and inverseChiSquareOperation go back to the shared evalBuiltin
     * route after the shade entries.
     */
    public static final CoreFunction.Callback inverseBinomialOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);
    public static final CoreFunction.Callback inverseChiSquareOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBuiltin(node, expr, flag, acc);

    /**
     * dim, the store arrow and the format conversions (►Frac, ►Dec, ►DMS, ►Hex ...) are handled by
     * the evaluator itself; the drawing commands by the graph commands it inherits.
     */
    public static final CoreFunction.Callback dimHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalDim(node, expr, flag, acc);
    /**
     * storeHandler is a plain five-argument Callback, so it receives no MutableInt the way the
     * program command entries do. It also reaches a different method from forInitOperation further
     * down.
     */
    public static final CoreFunction.Callback storeHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalStore(node, expr, flag, acc);
    /**
     * All format conversions share this one entry. evalResultFormat therefore has to work out
     * which conversion was asked for from its own arguments.
     */
    public static final CoreFunction.Callback formatOperatorHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalResultFormat(node, expr, flag, acc);
    /**
     * lineHandler calls addEllipse. What this entry draws is decided inside that method, whatever
     * the field name suggests.
     */
    public static final CoreFunction.Callback lineHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addEllipse(node, expr, flag, acc);
    /**
     * tangentOperation forwards to addTangentLine and returns its result as the value of the
     * command.
     */
    public static final CoreFunction.Callback tangentOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addTangentLine(node, expr, flag, acc);
    /**
     * shadeHandler calls addParametricCurve. This is none of the four shade methods that the
     * distribution shade entries above use.
     */
    public static final CoreFunction.Callback shadeHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addParametricCurve(node, expr, flag, acc);
    /**
     * circleHandler and textHandler each bind to a single drawing method, addCircle and addText.
     */
    public static final CoreFunction.Callback circleHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addCircle(node, expr, flag, acc);
    public static final CoreFunction.Callback textHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addText(node, expr, flag, acc);
    /**
     * pathHandler and polygonHandler are split between addPolygon and addClosedPolygon, so the two
     * commands never share a drawing method.
     */
    public static final CoreFunction.Callback pathHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addPolygon(node, expr, flag, acc);
    public static final CoreFunction.Callback polygonHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addClosedPolygon(node, expr, flag, acc);
    /**
     * The three point entries map to drawPointOn, erasePoint and drawPointChange. The three pixel
     * entries below map to drawPointPixel, erasePointAlt and drawPoint. No two of the six share a
     * handler.
     */
    public static final CoreFunction.Callback ptOnHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).drawPointOn(node, expr, flag, acc);
    public static final CoreFunction.Callback ptOffHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).erasePoint(node, expr, flag, acc);
    public static final CoreFunction.Callback ptChangeHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).drawPointChange(node, expr, flag, acc);
    public static final CoreFunction.Callback pxlOnHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).drawPointPixel(node, expr, flag, acc);
    public static final CoreFunction.Callback pxlOffHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).erasePointAlt(node, expr, flag, acc);
    public static final CoreFunction.Callback pxlChangeHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).drawPoint(node, expr, flag, acc);
    /**
     * Whatever testPointOn returns becomes this entry's value. The test result flows back to the
     * caller of apply like any function value.
     */
    public static final CoreFunction.Callback pxlTestHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).testPointOn(node, expr, flag, acc);
    /**
     * clrDrawHandler forwards to clearGraphics with the usual arguments, even though clearing may
     * not need them.
     */
    public static final CoreFunction.Callback clrDrawHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).clearGraphics(node, expr, flag, acc);
    /**
     * One entry serves both horizontal and vertical lines, so addAxisLine must tell the direction
     * apart from its arguments.
     */
    public static final CoreFunction.Callback horizontalVerticalHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addAxisLine(node, expr, flag, acc);
    /**
     * drawFunctionHandler forwards to addCurve, which is a different method from the parametric
     * one that shadeHandler uses.
     */
    public static final CoreFunction.Callback drawFunctionHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).addCurve(node, expr, flag, acc);
    /**
     * The two background photo entries reach separate methods, setBackgroundPhoto and
     * setBackgroundPhotoFill.
     */
    public static final CoreFunction.Callback bgPhotoHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).setBackgroundPhoto(node, expr, flag, acc);
    public static final CoreFunction.Callback bgPhotoFillHandler = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).setBackgroundPhotoFill(node, expr, flag, acc);

    /**
     * This field is created here even though ListCommandDispatch is declared near the end of the
     * class. A static nested class can be used before its textual position, so the order has no
     * effect.
     */
    public static final ListCommandDispatch listCommandOperation = new ListCommandDispatch();

    /**
     * DeleteVarsDispatch is also declared further down. This field holds its only instance inside
     * this table.
     */
    public static final DeleteVarsDispatch deleteVarsOperation = new DeleteVarsDispatch();

    /**
     * The field holds one shared instance. ResetCommandDispatch has no fields, so that single
     * object serves every call.
     */
    public static final ResetCommandDispatch resetCommandOperation = new ResetCommandDispatch();
    /**
     * Unlike the lambdas above, this field's static type is the concrete class
     * ResetCommandDispatch. Code can refer to that exact type or test for it with instanceof.
     */
    public static class ResetCommandDispatch
            implements CoreFunction.Callback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, CalculationCoreBase.StateFlag p, Object acc) {
            // Forwards to evalClearCommand and returns its result untouched.
            return ((TokenEvaluator) core).evalClearCommand(n, e, p, acc);
        }
    }

    public static final FunctionCallDispatch functionCallOperation = new FunctionCallDispatch();
    /**
     * Function-like tokens use three separate entries: this one goes to evalFunctionCall,
     * unaryFuncOperation to evalFunction and userFunctionOperation to evalUserFunction. Choosing
     * the wrong entry sends a token to a different evaluator method.
     */
    public static class FunctionCallDispatch
            implements CoreFunction.Callback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalFunctionCall(n, e, p, acc);
        }
    }


    /* --------- Program execution callbacks (ProgramExecutor) ---------- */
    public static final DefineProgramDispatch defineProgramOperation = new DefineProgramDispatch();

    /**
     * This is the first of the ExtendedCallback entries. Besides the usual arguments, apply takes
     * a MutableInt and an int cols and passes both on in the same position. Because MutableInt is
     * a mutable holder, any value the handler writes into it is visible to whoever passed it in;
     * cols is a primitive and is copied.
     */
    public static class DefineProgramDispatch implements CoreFunction.ExtendedCallback {

        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                            MutableInt pc, int cols,
                            CalculationCoreBase.StateFlag p, Object acc) {
            // Casts to ProgramExecutor rather than TokenEvaluator. A core used for program
            // commands must be a ProgramExecutor at run time, otherwise ClassCastException is
            // thrown here.
            return ((ProgramExecutor) core).cmdDefineProgram(n, e, pc, cols, p, acc);
        }
    }

    /**
     * The fields in this block are created in textual order during class initialization, and each
     * holds one instance of a field-less class.
     */
    public static final IfDispatch ifOperation = new IfDispatch();
    public static final ElseDispatch elseOperation = new ElseDispatch();
    /**
     * forInitOperation is a StoreDispatch, and that class forwards to cmdForInit. So this entry
     * and storeHandler reach different methods despite the class name.
     */
    public static final StoreDispatch forInitOperation = new StoreDispatch();
    public static final ForCheckDispatch forCheckOperation = new ForCheckDispatch();
    public static final WhileCheckDispatch whileCheckOperation = new WhileCheckDispatch();
    public static final RepeatDispatch repeatOperation = new RepeatDispatch();
    public static final PauseDispatch pauseOperation = new PauseDispatch();
    public static final NopDispatch nopOperation = new NopDispatch();
    public static final GotoDispatch gotoOperation = new GotoDispatch();
    public static final IncDecTestDispatch incDecTestOperation = new IncDecTestDispatch();
    public static final MenuDispatch menuOperation = new MenuDispatch();
    /**
     * setOptionsOperation is a SetOptionsDispatch, which forwards to cmdSendValues.
     */
    public static final SetOptionsDispatch setOptionsOperation = new SetOptionsDispatch();
    public static final ProgramCallDispatch programCallOperation = new ProgramCallDispatch();
    /**
     * inputOperation is a PromptDispatch that calls cmdInput, while promptAllOperation is a
     * PromptAllDispatch that calls cmdPrompt.
     */
    public static final PromptDispatch inputOperation = new PromptDispatch();
    public static final PromptAllDispatch promptAllOperation = new PromptAllDispatch();
    public static final DisplayDispatch displayOperation = new DisplayDispatch();
    public static final GraphDispatch graphOperation = new GraphDispatch();
    public static final TableDispatch tableOperation = new TableDispatch();
    public static final OutputPointDispatch outputPointOperation = new OutputPointDispatch();
    /**
     * getKeyOperation is a StepCountDispatch, which forwards to cmdGetKey.
     */
    public static final StepCountDispatch getKeyOperation = new StepCountDispatch();
    /**
     * clrHomeOperation is a NoOutputDispatch, which forwards to cmdClearOutput.
     */
    public static final NoOutputDispatch clrHomeOperation = new NoOutputDispatch();
    public static final ClearTblInputDispatch clearTblInputOperation = new ClearTblInputDispatch();



    /**
     * cmdIf receives the very MutableInt the caller holds. Whatever value it leaves in that holder
     * when it returns is what the caller sees next.
     */
    public static class IfDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdIf(n, e, pc, cols, p, acc);
        }
    }

    /**
     * The deeper indentation in this class changes nothing; it forwards the same seven-argument
     * shape to cmdElse.
     */
    public static class ElseDispatch implements CoreFunction.ExtendedCallback {
         @Override
         public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
             return ((ProgramExecutor) core).cmdElse(n, e, pc, cols, p, acc);
        }
    }

    /**
     * This is the class behind forInitOperation. Its call goes to cmdForInit, not to the evalStore
     * method that storeHandler uses.
     */
    public static class StoreDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdForInit(n, e, pc, cols, p, acc);
        }
    }

    /**
     * ForCheckDispatch forwards to cmdFor, a separate method from cmdForInit, so the setup and
     * check steps of a loop go through two different entries.
     */
    public static class ForCheckDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdFor(n, e, pc, cols, p, acc);
        }
    }

    /**
     * WhileCheckDispatch and RepeatDispatch below reach separate methods, cmdWhile and cmdRepeat,
     * each with the shared MutableInt.
     */
    public static class WhileCheckDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdWhile(n, e, pc, cols, p, acc);
        }
    }

    public static class RepeatDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdRepeat(n, e, pc, cols, p, acc);
        }
    }

    /**
     * PauseDispatch forwards to cmdPause and returns its result. Whether execution waits is
     * decided inside that method.
     */
    public static class PauseDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdPause(n, e, pc, cols, p, acc);
        }
    }

    /**
     * Even this no-op entry casts to ProgramExecutor, so it fails with ClassCastException for any
     * other core before cmdNoOp is reached.
     */
    public static class NopDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdNoOp(n, e, pc, cols, p, acc);
        }
    }

    /**
     * GotoDispatch hands cmdGoto the caller's MutableInt. Any new value written there is seen by
     * the caller after return.
     */
    public static class GotoDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdGoto(n, e, pc, cols, p, acc);
        }
    }

    /**
     * IncDecTestDispatch forwards to cmdIncDecSkip with the same seven arguments.
     */
    public static class IncDecTestDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdIncDecSkip(n, e, pc, cols, p, acc);
        }
    }

    /**
     * MenuDispatch forwards to cmdMenu. Like every program entry, it relies on the core being a
     * ProgramExecutor.
     */
    public static class MenuDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdMenu(n, e, pc, cols, p, acc);
        }
    }

    /**
     * This class calls cmdSendValues, whatever its name suggests.
     */
    public static class SetOptionsDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdSendValues(n, e, pc, cols, p, acc);
        }
    }

    /**
     * The holder and cols are passed on unchanged, and this class neither saves nor restores the
     * holder's value around the call. Anything cmdCallProgram changes in it stays changed for the
     * caller.
     */
    public static class ProgramCallDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdCallProgram(n, e, pc, cols, p, acc);
        }
    }

    /**
     * PromptDispatch calls cmdInput, while PromptAllDispatch below calls cmdPrompt.
     */
    public static class PromptDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdInput(n, e, pc, cols, p, acc);
        }
    }

    public static class PromptAllDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdPrompt(n, e, pc, cols, p, acc);
        }
    }

    /**
     * DisplayDispatch, GraphDispatch and TableDispatch reach three separate methods: cmdDisp,
     * cmdDispGraph and cmdDispTable.
     */
    public static class DisplayDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdDisp(n, e, pc, cols, p, acc);
        }
    }

    public static class GraphDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdDispGraph(n, e, pc, cols, p, acc);
        }
    }

    public static class TableDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdDispTable(n, e, pc, cols, p, acc);
        }
    }

    /**
     * OutputPointDispatch forwards to cmdOutput and returns that method's result as is.
     */
    public static class OutputPointDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdOutput(n, e, pc, cols, p, acc);
        }
    }

    /**
     * This class forwards to cmdGetKey, whatever its name suggests.
     */
    public static class StepCountDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdGetKey(n, e, pc, cols, p, acc);
        }
    }

    /**
     * This class forwards to cmdClearOutput and is the class behind clrHomeOperation.
     */
    public static class NoOutputDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdClearOutput(n, e, pc, cols, p, acc);
        }
    }

    /**
     * ClearTblInputDispatch forwards to cmdClearTable. It is the last of the ProgramExecutor
     * entries.
     */
    public static class ClearTblInputDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).cmdClearTable(n, e, pc, cols, p, acc);
        }
    }
    /* --------- End program execution callbacks ---------- */



    public static final BinaryOpDispatch binaryOpOperation   = new BinaryOpDispatch();
    /**
     * This one shared entry passes nothing that names the operator. evalOperator must take the
     * operator from n or e.
     */
    public static class BinaryOpDispatch implements CoreFunction.Callback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                            CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalOperator(n, e, p, acc);
        }
    }

    public static final UnaryFuncDispatch unaryFuncOperation = new UnaryFuncDispatch();
    /**
     * UnaryFuncDispatch forwards to evalFunction, which differs from the evalFunctionCall and
     * evalUserFunction routes.
     */
    public static class UnaryFuncDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalFunction(n, e, p, acc);
        }
    }

    public static final SolveDispatch solveOperation = new SolveDispatch();
    /**
     * SolveDispatch calls evalSolve, while SimultaneousDispatch below calls evalEquationSolver.
     * The two solvers never share a handler.
     */
    public static class SolveDispatch implements CoreFunction.Callback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                            CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalSolve(n, e, p, acc);
        }
    }
    public static final SimultaneousDispatch simultaneousOperation = new SimultaneousDispatch();
    public static class SimultaneousDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalEquationSolver(n, e, p, acc);
        }
    }
    public static final IntegralXDispatch integralXOperation = new IntegralXDispatch();
    /**
     * IntegralXDispatch forwards to evalIntegralX, separate from the evalCalculusFunction route of
     * CalculusDispatch.
     */
    public static class IntegralXDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalIntegralX(n, e, p, acc);
        }
    }

    public static final CalculusDispatch calculusOperation = new CalculusDispatch();
    /**
     * CalculusDispatch forwards to evalCalculusFunction and returns its result unchanged.
     */
    public static class CalculusDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalCalculusFunction(n, e, p, acc);
        }
    }

    public static final TransposeDispatch transposeOperation = new TransposeDispatch();
    /**
     * This entry is class-based but takes the same evalBuiltin route as the distribution lambdas
     * above. Transpose, list and matrix functions reach evalBuiltin with no marker of their own.
     */
    public static class TransposeDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalBuiltin(n, e, p, acc);
        }
    }

    public static final ListFuncDispatch listFuncOperation = new ListFuncDispatch();
    /**
     * ListFuncDispatch has the same body as TransposeDispatch and MatrixFuncDispatch, so only
     * object identity separates these three entries.
     */
    public static class ListFuncDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalBuiltin(n, e, p, acc);
        }
    }

    public static final MatrixFuncDispatch matrixFuncOperation = new MatrixFuncDispatch();
    public static class MatrixFuncDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalBuiltin(n, e, p, acc);
        }
    }

    public static final DegreesMinutesSecondsDispatch degreesMinutesSecondsOperation = new DegreesMinutesSecondsDispatch();
    /**
     * DegreesMinutesSecondsDispatch forwards to evalAngleConversion, a different method from the
     * evalResultFormat used by formatOperatorHandler.
     */
    public static class DegreesMinutesSecondsDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalAngleConversion(n, e, p, acc);
        }
    }

    public static final StringFuncDispatch stringFuncOperation = new StringFuncDispatch();
    /**
     * StringFuncDispatch forwards to evalStringFunction with the usual five arguments.
     */
    public static class StringFuncDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalStringFunction(n, e, p, acc);
        }
    }

    public static final ValueListDispatch valueListOperation = new ValueListDispatch();
    /**
     * ValueListDispatch calls evalValue, and VariableDispatch below calls evalVariable, so literal
     * values and variables go through separate methods.
     */
    public static class ValueListDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalValue(n, e, p, acc);
        }
    }

    public static final VariableDispatch variableOperation = new VariableDispatch();
    public static class VariableDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalVariable(n, e, p, acc);
        }
    }

    public static final UserFunctionDispatch userFunctionOperation = new UserFunctionDispatch();
    /**
     * UserFunctionDispatch forwards to evalUserFunction and returns whatever that method produces.
     */
    public static class UserFunctionDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalUserFunction(n, e, p, acc);
        }
    }

    public static final ModeCommandDispatch modeCommandOperation = new ModeCommandDispatch();
    /**
     * ModeCommandDispatch forwards to evalModeCommand, the same method that SetStatusDispatch
     * uses.
     */
    public static class ModeCommandDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalModeCommand(n, e, p, acc);
        }
    }

    public static final ProcessDispatch processOperation = new ProcessDispatch();
    /**
     * Because there is no cast, this entry works with any CalculationCoreBase, including one that
     * is neither a TokenEvaluator nor a ProgramExecutor. A null core still throws
     * NullPointerException.
     */
    public static class ProcessDispatch implements CoreFunction.Callback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                            CalculationCoreBase.StateFlag p, Object acc) {
            // Handled by the base core itself, no evaluator cast.
            return core.process(n, e, p, acc);
        }
    }

    public static final SetStatusDispatch setStatusOperation = new SetStatusDispatch();
    /**
     * This class reaches the same evalModeCommand as modeCommandOperation, with identical
     * arguments. Only object identity separates the two entries.
     */
    public static class SetStatusDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalModeCommand(n, e, p, acc);
        }
    }

    public static final OneVarStatsDispatch oneVarStatsOperation = new OneVarStatsDispatch();
    /**
     * OneVarStatsDispatch and TwoVarStatsDispatch below reach separate methods, evalOneVarStats
     * and evalTwoVarStats.
     */
    public static class OneVarStatsDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalOneVarStats(n, e, p, acc);
        }
    }

    public static final TwoVarStatsDispatch twoVarStatsOperation = new TwoVarStatsDispatch();
    public static class TwoVarStatsDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalTwoVarStats(n, e, p, acc);
        }
    }

    public static final RegressionDispatch regressionOperation = new RegressionDispatch();
    /**
     * RegressionDispatch forwards to evalRegression and returns its result unchanged.
     */
    public static class RegressionDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalRegression(n, e, p, acc);
        }
    }

    public static final PercentileDispatch percentileOperation = new PercentileDispatch();
    /**
     * PercentileDispatch forwards to evalPercentile. It is the last field-and-class pair before
     * the two classes whose fields appear earlier.
     */
    public static class PercentileDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalPercentile(n, e, p, acc);
        }
    }

    /**
     * Routes to TokenEvaluator.evalListCommand on the active evaluator.
     */

    public static class ListCommandDispatch implements CoreFunction.Callback {
        /**
         * The parameters spread over several lines have the same five-argument shape as every
         * other Callback here.
         */
        @Override
        public Object apply(CalculationCoreBase core,
                            CObject.TokenNode n,
                            CObject.Expression e,
                            CalculationCoreBase.StateFlag p,
                            Object acc) {
            return ((TokenEvaluator) core).evalListCommand(n, e, p, acc);
        }
    }

    /**
     * Routes to TokenEvaluator.evalDeleteVars on the active evaluator.
     */
    public static class DeleteVarsDispatch implements CoreFunction.Callback {
        /**
         * Forwards to evalDelVar with the arguments in the same order and returns its result.
         */
        @Override
        public Object apply(CalculationCoreBase core,
                            CObject.TokenNode n,
                            CObject.Expression e,
                            CalculationCoreBase.StateFlag p,
                            Object acc) {
            return ((TokenEvaluator) core).evalDelVar(n, e, p, acc);
        }
    }

}
