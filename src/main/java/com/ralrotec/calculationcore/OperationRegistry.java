package com.ralrotec.calculationcore;

import android.util.MutableInt;

/**
 * Static table of evaluation callbacks. Each entry forwards its arguments to one handler
 * on the evaluating core (TokenEvaluator, ProgramExecutor or the CalculationCoreBase itself).
 */
public class OperationRegistry {

    /**
     * Every TokenEvaluator entry casts core without a check. Routing one of these callbacks to a
     * core that is not a TokenEvaluator fails with ClassCastException at call time, not at
     * registration. The five arguments pass through in the same order, and the handler's result is
     * returned unchanged, null included.
     */
    public static final CoreFunction.Callback tTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTTest(node, expr, flag, acc);
    public static final CoreFunction.Callback twoSampleTTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTwoSampleTTest(node, expr, flag, acc);
    public static final CoreFunction.Callback twoPropZTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTwoPropZTest(node, expr, flag, acc);

    public static final CoreFunction.Callback zIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalZInterval(node, expr, flag, acc);
    public static final CoreFunction.Callback tIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTInterval(node, expr, flag, acc);
    public static final CoreFunction.Callback twoSampleZIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTwoSampleZInterval(node, expr, flag, acc);
    public static final CoreFunction.Callback twoSampleTIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTwoSampleTInterval(node, expr, flag, acc);
    public static final CoreFunction.Callback chiSquareTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalChiSquareTest(node, expr, flag, acc);
    public static final CoreFunction.Callback chiSquareGoodnessOfFitOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalChiSquareGoodnessOfFit(node, expr, flag, acc);
    public static final CoreFunction.Callback twoSampleFTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTwoSampleFTest(node, expr, flag, acc);
    public static final CoreFunction.Callback linRegTTestOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalLinRegTTest(node, expr, flag, acc);
    public static final CoreFunction.Callback linRegTIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalLinRegTInterval(node, expr, flag, acc);

    /**
     * The statistics entries from here on follow the same pattern: one unchecked cast to
     * TokenEvaluator, then a straight call whose result is returned as is.
     */
    public static final CoreFunction.Callback anovaOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalAnova(node, expr, flag, acc);
    public static final CoreFunction.Callback normalPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalNormalPdf(node, expr, flag, acc);
    public static final CoreFunction.Callback normalCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalNormalCdf(node, expr, flag, acc);

    public static final CoreFunction.Callback inverseNormalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalInverseNormal(node, expr, flag, acc);
    public static final CoreFunction.Callback inverseTOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalInverseT(node, expr, flag, acc);
    public static final CoreFunction.Callback tPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTPdf(node, expr, flag, acc);

    public static final CoreFunction.Callback zTestOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalZTest(node, expr, flag, acc);
    public static final CoreFunction.Callback twoSampleZTestOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTwoSampleZTest(node, expr, flag, acc);
    public static final CoreFunction.Callback onePropZTestOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalOnePropZTest(node, expr, flag, acc);
    public static final CoreFunction.Callback onePropZIntervalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalOnePropZInterval(node, expr, flag, acc);
    public static final CoreFunction.Callback twoPropZIntervalOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTwoPropZInterval(node, expr, flag, acc);

    public static final CoreFunction.Callback tCdfOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalTCdf(node, expr, flag, acc);
    public static final CoreFunction.Callback chiSquarePdfOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalChiSquarePdf(node, expr, flag, acc);
    public static final CoreFunction.Callback chiSquareCdfOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalChiSquareCdf(node, expr, flag, acc);
    public static final CoreFunction.Callback fPdfOperation  = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalFPdf(node, expr, flag, acc);
    public static final CoreFunction.Callback fCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalFCdf(node, expr, flag, acc);

    public static final CoreFunction.Callback binomialPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBinomialPdf(node, expr, flag, acc);
    public static final CoreFunction.Callback binomialCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalBinomialCdf(node, expr, flag, acc);
    public static final CoreFunction.Callback poissonPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalPoissonPdf(node, expr, flag, acc);
    public static final CoreFunction.Callback poissonCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalPoissonCdf(node, expr, flag, acc);
    public static final CoreFunction.Callback geometricPdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalGeometricPdf(node, expr, flag, acc);
    public static final CoreFunction.Callback geometricCdfOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalGeometricCdf(node, expr, flag, acc);
    /**
     * The shade entries are ordinary Callbacks with no pc or cols, so they cannot change program
     * flow from this table.
     */
    public static final CoreFunction.Callback shadeNormalOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalShadeNormal(node, expr, flag, acc);
    public static final CoreFunction.Callback shadeTOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalShadeT(node, expr, flag, acc);
    public static final CoreFunction.Callback shadeChiSquareOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalShadeChiSquare(node, expr, flag, acc);
    public static final CoreFunction.Callback shadeFOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalShadeF(node, expr, flag, acc);
    public static final CoreFunction.Callback inverseBinomialOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalInverseBinomial(node, expr, flag, acc);
    public static final CoreFunction.Callback inverseChiSquareOperation = (core, node, expr, flag, acc) -> ((TokenEvaluator) core).evalInverseChiSquare(node, expr, flag, acc);

    /**
     * This field is initialised before its class is declared further down. Java does not depend on
     * textual order for nested classes, so the instance is still built during static
     * initialisation.
     */
    public static final ListCommandDispatch listCommandOperation = new ListCommandDispatch();

    public static final DeleteVarsDispatch deleteVarsOperation = new DeleteVarsDispatch();

    public static final ResetCommandDispatch resetCommandOperation = new ResetCommandDispatch();
    /**
     * This is a named class where the statistics entries use lambdas. The call behaves the same
     * way, but the field's declared type is this class, so code can test for it with instanceof or
     * refer to the type directly.
     */
    public static class ResetCommandDispatch
            implements CoreFunction.Callback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalResetCommand(n, e, p, acc);
        }
    }

    /**
     * Function calls share the unchecked cast. If a core that is not a TokenEvaluator reaches a
     * function-call token, it fails here with ClassCastException.
     */
    public static final FunctionCallDispatch functionCallOperation = new FunctionCallDispatch();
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
     * The program-flow entries implement ExtendedCallback rather than Callback. Besides the node,
     * expression, flag and accumulator, they receive pc and cols. Only these entries can read or
     * move pc; the plain Callback entries above and below never see it.
     */
    public static class DefineProgramDispatch implements CoreFunction.ExtendedCallback {

        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                            MutableInt pc, int cols,
                            CalculationCoreBase.StateFlag p, Object acc) {
            // The cast lets this dispatcher work only when the core is a ProgramExecutor. Any
            // other CalculationCoreBase throws ClassCastException here; there is no fallback. pc
            // is the caller's own MutableInt object, so any value the handler writes into it is
            // what the caller reads after the call returns.
            return ((ProgramExecutor) core).executeDefineProgram(n, e, pc, cols, p, acc);
        }
    }

    /**
     * Like the lambdas above, these dispatchers hold no fields. One static instance therefore
     * serves every core and every call. Any field added to a dispatcher would be shared by all
     * evaluations at once.
     */
    public static final IfDispatch ifOperation = new IfDispatch();
    public static final ElseDispatch elseOperation = new ElseDispatch();
    public static final StoreDispatch storeOperation = new StoreDispatch();
    public static final ForCheckDispatch forCheckOperation = new ForCheckDispatch();
    public static final WhileCheckDispatch whileCheckOperation = new WhileCheckDispatch();
    public static final RepeatDispatch repeatOperation = new RepeatDispatch();
    public static final PauseDispatch pauseOperation = new PauseDispatch();
    public static final NopDispatch nopOperation = new NopDispatch();
    public static final GotoDispatch gotoOperation = new GotoDispatch();
    public static final IncDecTestDispatch incDecTestOperation = new IncDecTestDispatch();
    public static final MenuDispatch menuOperation = new MenuDispatch();
    public static final SetOptionsDispatch setOptionsOperation = new SetOptionsDispatch();
    public static final ProgramCallDispatch programCallOperation = new ProgramCallDispatch();
    public static final PromptDispatch promptOperation = new PromptDispatch();
    public static final PromptAllDispatch promptAllOperation = new PromptAllDispatch();
    public static final DisplayDispatch displayOperation = new DisplayDispatch();
    public static final GraphDispatch graphOperation = new GraphDispatch();
    public static final TableDispatch tableOperation = new TableDispatch();
    public static final OutputPointDispatch outputPointOperation = new OutputPointDispatch();
    public static final StepCountDispatch stepCountOperation = new StepCountDispatch();
    public static final NoOutputDispatch noOutputOperation = new NoOutputDispatch();
    /**
     * This is the last program-flow instance. Each field declared in this group must be a matching
     * ExtendedCallback class below, or a caller expecting pc will not find one.
     */
    public static final ClearTblInputDispatch clearTblInputOperation = new ClearTblInputDispatch();



    /**
     * Whether the condition holds is decided inside executeIf. This wrapper only forwards, so pc
     * is changed, if at all, by the handler.
     */
    public static class IfDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeIf(n, e, pc, cols, p, acc);
        }
    }

    /**
     * executeElse receives the same pc and cols as executeIf. Nothing in this table links an Else
     * to its If; that pairing has to be kept by the handlers.
     */
    public static class ElseDispatch implements CoreFunction.ExtendedCallback {
         @Override
         public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
             return ((ProgramExecutor) core).executeElse(n, e, pc, cols, p, acc);
        }
    }

    public static class StoreDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeStore(n, e, pc, cols, p, acc);
        }
    }

    /**
     * The loop test runs inside executeForCheck. Any jump back to the loop head or past the loop
     * body reaches the caller only through the shared pc.
     */
    public static class ForCheckDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeForCheck(n, e, pc, cols, p, acc);
        }
    }

    /**
     * As with the For check, the outcome of the While test is carried back through pc, not through
     * the return value alone.
     */
    public static class WhileCheckDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeWhileCheck(n, e, pc, cols, p, acc);
        }
    }

    public static class RepeatDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeRepeat(n, e, pc, cols, p, acc);
        }
    }

    public static class PauseDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executePause(n, e, pc, cols, p, acc);
        }
    }

    public static class NopDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeNop(n, e, pc, cols, p, acc);
        }
    }

    /**
     * The jump target is resolved by executeGoto. This entry neither validates pc nor bounds it
     * against cols.
     */
    public static class GotoDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeGoto(n, e, pc, cols, p, acc);
        }
    }

    public static class IncDecTestDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeIncDecTest(n, e, pc, cols, p, acc);
        }
    }

    public static class MenuDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeMenu(n, e, pc, cols, p, acc);
        }
    }

    public static class SetOptionsDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeSetOptions(n, e, pc, cols, p, acc);
        }
    }

    /**
     * A call into another program goes through the same core instance. The callee runs on the
     * state that this core already holds.
     */
    public static class ProgramCallDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeProgramCall(n, e, pc, cols, p, acc);
        }
    }

    public static class PromptDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executePrompt(n, e, pc, cols, p, acc);
        }
    }

    public static class PromptAllDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executePromptAll(n, e, pc, cols, p, acc);
        }
    }

    public static class DisplayDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeDisplay(n, e, pc, cols, p, acc);
        }
    }

    public static class GraphDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeGraph(n, e, pc, cols, p, acc);
        }
    }

    public static class TableDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeTable(n, e, pc, cols, p, acc);
        }
    }

    public static class OutputPointDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeOutputPoint(n, e, pc, cols, p, acc);
        }
    }

    public static class StepCountDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeStepCount(n, e, pc, cols, p, acc);
        }
    }

    public static class NoOutputDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeNoOutput(n, e, pc, cols, p, acc);
        }
    }

    /**
     * This entry has the same ProgramExecutor cast and pass-through of pc and cols as every other
     * program-flow dispatcher.
     */
    public static class ClearTblInputDispatch implements CoreFunction.ExtendedCallback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e, MutableInt pc, int cols, CalculationCoreBase.StateFlag p, Object acc) {
            return ((ProgramExecutor) core).executeClearTblInput(n, e, pc, cols, p, acc);
        }
    }
    /* --------- End program execution callbacks ---------- */



    public static final BinaryOpDispatch binaryOpOperation   = new BinaryOpDispatch();
    /**
     * This entry has the same unchecked TokenEvaluator cast as the lambdas. The flag p and
     * accumulator acc reach evalBinaryOp untouched, so any state threaded through them is
     * maintained by the evaluator, not here.
     */
    public static class BinaryOpDispatch implements CoreFunction.Callback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                            CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalBinaryOp(n, e, p, acc);
        }
    }

    public static final UnaryFuncDispatch unaryFuncOperation = new UnaryFuncDispatch();
    public static class UnaryFuncDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalUnaryFunc(n, e, p, acc);
        }
    }

    /**
     * Solving is delegated whole; the wrapper adds no iteration limit, tolerance or error handling
     * of its own.
     */
    public static final SolveDispatch solveOperation = new SolveDispatch();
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
            return ((TokenEvaluator) core).evalSimultaneous(n, e, p, acc);
        }
    }
    public static final IntegralXDispatch integralXOperation = new IntegralXDispatch();
    public static class IntegralXDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalIntegralX(n, e, p, acc);
        }
    }

    public static final CalculusDispatch calculusOperation = new CalculusDispatch();
    public static class CalculusDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalCalculus(n, e, p, acc);
        }
    }

    public static final TransposeDispatch transposeOperation = new TransposeDispatch();
    public static class TransposeDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalTranspose(n, e, p, acc);
        }
    }

    public static final ListFuncDispatch listFuncOperation = new ListFuncDispatch();
    public static class ListFuncDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalListFunc(n, e, p, acc);
        }
    }

    public static final MatrixFuncDispatch matrixFuncOperation = new MatrixFuncDispatch();
    public static class MatrixFuncDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalMatrixFunc(n, e, p, acc);
        }
    }

    public static final DegreesMinutesSecondsDispatch degreesMinutesSecondsOperation = new DegreesMinutesSecondsDispatch();
    public static class DegreesMinutesSecondsDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalDegreesMinutesSeconds(n, e, p, acc);
        }
    }

    public static final StringFuncDispatch stringFuncOperation = new StringFuncDispatch();
    public static class StringFuncDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalStringFunc(n, e, p, acc);
        }
    }

    public static final ValueListDispatch valueListOperation = new ValueListDispatch();
    public static class ValueListDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalValueList(n, e, p, acc);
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
    public static class UserFunctionDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalUserFunction(n, e, p, acc);
        }
    }

    /**
     * Mode commands go through the same TokenEvaluator cast. Whatever mode state they change lives
     * on that core, not in this registry.
     */
    public static final ModeCommandDispatch modeCommandOperation = new ModeCommandDispatch();
    public static class ModeCommandDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalModeCommand(n, e, p, acc);
        }
    }

    public static final ProcessDispatch processOperation = new ProcessDispatch();
    /**
     * The existing comment says there is no cast. As a result, this is the one entry that accepts
     * any CalculationCoreBase, including a core that is neither a TokenEvaluator nor a
     * ProgramExecutor.
     */
    public static class ProcessDispatch implements CoreFunction.Callback {
        @Override
        public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                            CalculationCoreBase.StateFlag p, Object acc) {
            // Handled by the base core itself, no evaluator cast.
            return core.process(n, e, p, acc);
        }
    }

    /**
     * evalSetStatus receives acc unchanged and its result is returned directly. Any status it
     * records is held by the core.
     */
    public static final SetStatusDispatch setStatusOperation = new SetStatusDispatch();
    public static class SetStatusDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalSetStatus(n, e, p, acc);
        }
    }

    public static final OneVarStatsDispatch oneVarStatsOperation = new OneVarStatsDispatch();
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
    public static class RegressionDispatch implements CoreFunction.Callback {
        @Override public Object apply(CalculationCoreBase core, CObject.TokenNode n, CObject.Expression e,
                                      CalculationCoreBase.StateFlag p, Object acc) {
            return ((TokenEvaluator) core).evalRegression(n, e, p, acc);
        }
    }

    public static final PercentileDispatch percentileOperation = new PercentileDispatch();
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
        @Override
        public Object apply(CalculationCoreBase core,
                            CObject.TokenNode n,
                            CObject.Expression e,
                            CalculationCoreBase.StateFlag p,
                            Object acc) {
            return ((TokenEvaluator) core).evalDeleteVars(n, e, p, acc);
        }
    }

}
