/*
 * Holds a fixed table of the 118 chemical elements, answers lookups on it, and turns chemical
 * formulas into element compositions. The constructor builds one CUtility.GraphSettings record per
 * element, stored at index atomic number minus one. It then copies their symbols into a list that
 * also holds the two parentheses. tokenize uses that list to split a formula into symbols,
 * parentheses and digit runs. computeComposition consumes those tokens, expands bracketed groups,
 * merges repeated elements and calls the by-symbol getters for masses and atomic numbers. The
 * remaining getters each read one field of an element, chosen by atomic number or by symbol, and
 * pair it with an error condition.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result;

import java.util.LinkedList;

/**
 * The element data lives in general-purpose GraphSettings records whose fields are reused for
 * chemical properties, so every getter must read the field that createElement wrote. For example,
 * the mass is in yMax and the density is in thetaStep.
 */
public class PeriodicTable
{
	/**
	 * Slot i holds the element with atomic number i + 1, and the by-number getters rely on this
	 * when they index with (int)number - 1.
	 */
	private CUtility.GraphSettings[] elements = new CUtility.GraphSettings[118];
	/**
	 * It has 120 entries: the 118 element symbols in table order, then "(" at 118 and ")" at 119.
	 * isSymbol scans all 120, so tokenize accepts parentheses as tokens. It is filled only at the
	 * end of the constructor.
	 */
	private String[] symbols;

	/**
	 * Splits a formula left to right into element symbols, parentheses and whole digit runs. For
	 * "Ca(OH)2" it yields Ca, (, O, H, ), 2. The token count goes in result.start and the status
	 * in result.count. Any character that is neither part of a symbol nor a digit stops the scan
	 * with TI_ERROR_UNDEFINED and null values. An empty formula gives zero tokens with TI_SUCCESS.
	 */
	public CUtility.StringArrayResult tokenize(String formula)
	{
		CUtility.StringArrayResult result = new CUtility.StringArrayResult();
		// Each token uses at least one character, so a buffer the length of the formula can never
		// overflow.
		String [] temporary = new String [formula.length()];
		int tIndex = 0, digitStart = 0;

		for(int globalIndex = 0; globalIndex < formula.length(); )
		{
			// Both substrings are clamped to the end of the string, so at the last character
			// twoCharSymbol is only one character long, and the length check below rejects it.
			String twoCharSymbol = formula.substring(globalIndex,Math.min(globalIndex + 2, formula.length()));
			String oneCharSymbol = formula.substring(globalIndex,Math.min(globalIndex + 1, formula.length()));

			// Two-letter symbols are tried first, and matching is case-sensitive. "Co" becomes
			// cobalt, while "CO" fails as a pair and falls through to C and then O. "CH" is not a
			// symbol, so it splits into C and H.
			if(twoCharSymbol.length() == 2 && isSymbol(twoCharSymbol))
			{
				temporary[tIndex] = twoCharSymbol;
				globalIndex += 2;
			}
			else if(isSymbol(oneCharSymbol))
			{
				temporary[tIndex] = oneCharSymbol;
				globalIndex++;
			}
			else if(Character.isDigit(oneCharSymbol.charAt(0)))
			{
				// Consumes the whole run of digits, so "H12" gives H and "12" rather than "1" and
				// "2". digitStart ends one past the last digit.
				digitStart = globalIndex;
				while(digitStart < formula.length() && Character.isDigit(formula.charAt(digitStart)))
					digitStart++;

				temporary[tIndex] = formula.substring(globalIndex,digitStart);
				globalIndex = digitStart;
			}
			else
			{
				// Status and count share fields here: count carries the error code, and start is
				// zeroed because no tokens are valid.
				result.values = null;
				result.start = 0;
				result.count = CUtility.ErrorCondition.TI_ERROR_UNDEFINED.getValue();
				return result;
			}

			tIndex++;
		}

		// Trims the buffer to the tokens actually found. start then carries that count back to
		// computeComposition, which loops up to it.
		result.values = new String[tIndex];

		for(int k = 0; k < tIndex; k++)
			result.values[k] = temporary[k];

		// On success, start is the number of tokens and count is the TI_SUCCESS code.
		result.start = tIndex;
		result.count = CUtility.ErrorCondition.TI_SUCCESS.getValue();

		return result;
	}

	/**
	 * Computes per-element counts, total molar mass and mass percentages for a formula, using a
	 * stack to resolve bracketed groups. For "Ca(OH)2" the stack ends as Ca×1, O×2, H×2. The total
	 * is 40.078 + 2·15.9994 + 2·1.007975 = 74.09275, and Ca is 4007.8 / 74.09275 ≈ 54.09 percent.
	 * Tokenizer errors pass through unchanged. A ")" with no matching "(", or a digit run in a
	 * token's place, gives TI_ERROR_UNDEFINED. Any failed mass or atomic-number lookup returns
	 * that lookup's error code.
	 */
	public CUtility.EvalState computeComposition(String formula)
	{
		CUtility.EvalState    result       = new CUtility.EvalState();
		CUtility.StringArrayResult tokenizeResult = tokenize(formula);

		if(tokenizeResult.count != CUtility.ErrorCondition.TI_SUCCESS.getValue())
		{
			result.entries   = null;
			result.errorCode = tokenizeResult.count;
			return result;
		}

		// The stack holds one token per symbol occurrence, and each "(" is pushed as an ordinary
		// token named "(". The ")" branch searches back for that marker to find where its group
		// begins.
		LinkedList<CUtility.Token> tokenStack = new LinkedList<CUtility.Token>();

		for(int i = 0; i < tokenizeResult.start; )
		{
			String token       = tokenizeResult.values[i];
			String nextToken   = "";
			// A symbol or group with no following digit run gets a multiplier of 1. nextToken
			// stays empty at the last token, and isNumeric rejects an empty string.
			long   nextTokenNr = 1;

			if(i + 1 < tokenizeResult.start)
				nextToken = tokenizeResult.values[i + 1];

			// Closing a group pops every token down to the nearest "(" and multiplies each count
			// by the digit run after ")", if there is one. It then pushes the tokens back in their
			// original order. Nested groups therefore multiply repeatedly: in "((OH)2)3", O ends
			// with 6.
			if(token.compareTo(")") == 0)
			{
				// Consumes the multiplier here, and the i++ after the "(" is found steps past the
				// ")" itself. Together they advance i by two when a number follows the ")".
				if(isNumeric(nextToken))
				{
					nextTokenNr = Long.parseLong(nextToken);
					i++;
				}
				LinkedList<CUtility.Token> tempStack = new LinkedList<CUtility.Token>();
				CUtility.Token  tempToken;

				// Reaching an empty stack means there was no "(" for this ")". For example, "OH)2"
				// ends with TI_ERROR_UNDEFINED.
				while(true)
				{
					if(tokenStack.isEmpty())
					{
						result.errorCode = CUtility.ErrorCondition.TI_ERROR_UNDEFINED.getValue();
						return result;
					}

					tempToken = tokenStack.getLast(); // TOP OF STACK

					// The marker is discarded, and tempStack is drained from its end. The last
					// token popped, which was the earliest in the group, is therefore pushed back
					// first, so order is preserved.
					if(tempToken.name.compareTo("(") == 0)
					{
						tokenStack.removeLast();

						while(tempStack.size() > 0)
						{
							tokenStack.addLast(tempStack.getLast());
							tempStack.removeLast();
						}

						i++;
						break;
					}
					else
					{
						// Counts are scaled as tokens are popped. Tokens that are already inside
						// an inner group and were scaled earlier get multiplied again by this
						// outer factor.
						tempToken.flags *= nextTokenNr;
						tempStack.addLast(tempToken);
						tokenStack.removeLast(); // POP FROM STACK
					}
				}
			}
			else if(isNumeric(token))
			{
				// A digit run is only valid straight after a symbol or a ")" and is consumed
				// there. One found here is a leading number such as "2H" or one after "(" is
				// consumed, and it is rejected.
				result.errorCode = CUtility.ErrorCondition.TI_ERROR_UNDEFINED.getValue();
				return result;
			}
			else if(isNumeric(nextToken))
			{
				// A symbol followed by digits becomes one token with that count, and both tokens
				// are consumed. A digit run too long for an int makes Integer.parseInt throw
				// NumberFormatException.
				CUtility.Token tempToken = new CUtility.Token();
				tempToken.name  = token;
				tempToken.flags = Integer.parseInt(nextToken);
				tokenStack.addLast(tempToken);
				i += 2;
			}
			else
			{
				// A bare symbol counts once. This branch also pushes "(", which is why an unclosed
				// "(" can still be on the stack at the mass lookup below. "(" is not in the
				// element table, so that lookup fails with TI_ERROR_UNDEFINED.
				CUtility.Token tempToken = new CUtility.Token();
				tempToken.name  = token;
				tempToken.flags = 1;
				tokenStack.addLast(tempToken);
				i += 1;
			}
		}

		// Kürzen
		for(int k = 0; k < tokenStack.size() - 1; k++)
		{
			// Folds every later token with the same name into the first one and removes it, so j
			// does not advance after a removal. "CH3COOH" tokenizes to C, H3, C, O, O, H and
			// collapses to C×2, H×4, O×2, each element keeping the position of its first
			// occurrence.
			for(int j = k + 1; j < tokenStack.size(); )
			{
				if(tokenStack.get(k).name.compareTo(tokenStack.get(j).name) == 0)
				{
					tokenStack.get(k).flags += tokenStack.get(j).flags;
					tokenStack.remove(j);
				}
				else
					j++;
			}
		}

		// tokenStack now has exactly one entry per distinct element, so its size fixes the length
		// of the array.
		CUtility.Token[] tokens         = new CUtility.Token[tokenStack.size()];

		double  totalMolarMass = 0.0;

		for(int k = 0; k < tokenStack.size(); k++)
		{
			tokens[k] = tokenStack.get(k);

			// This lookup also catches tokens that are not elements. In practice only a leftover
			// "(" can reach here, since tokenize admits nothing else beyond symbols and digits.
			Result.RealResult molar = getMassBySymbol(tokens[k].name);

			if(molar.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
			{
				result.errorCode = molar.getErrorCode();
				return result;
			}
			else
				tokens[k].lower = molar.getValue();

			// The atomic number is stored as a double in the table and cast back to an int for the
			// type field.
			Result.RealResult atomicNumber = getAtomicNumberBySymbol(tokens[k].name);

			if(atomicNumber.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
			{
				result.errorCode = atomicNumber.getErrorCode();
				return result;
			}
			else
				tokens[k].type = (int)atomicNumber.getValue();

			// The total is accumulated over all tokens before any percentage is computed, which is
			// why the percentages need a second loop.
			totalMolarMass += tokens[k].lower * tokens[k].flags;
		}

		// Mass percent is the element's mass contribution over the total times 100. For water that
		// gives 2·1.007975·100 / 18.01535 ≈ 11.19 for H. The percentages of all entries sum to
		// about 100. With no tokens the loop does not run, so the zero total is never divided by.
		for(int k = 0; k < tokenStack.size(); k++)
			tokens[k].upper = (tokens[k].lower * 100.0 * tokens[k].flags) / totalMolarMass;

		// entries holds one token per distinct element: name, flags=count, lower=molar mass,
		// type=atomic number, upper=mass percent. value holds the total molar mass and position
		// holds the number of distinct elements.
		result.entries    = tokens;
		result.position   = tokenStack.size();
		result.value      = totalMolarMass;
		result.errorCode  = CUtility.ErrorCondition.TI_SUCCESS.getValue();
		return result;
	}

	/**
	 * Matches exact, case-sensitive strings against all 120 entries of symbols, the parentheses
	 * included. It depends on the constructor having finished building that array.
	 */
	public boolean isSymbol(String symbol)
	{
		for(int i = 0; i < 120; i++)
			if(symbol.compareTo(symbols[i]) == 0)
				return true;

		return false;
	}

	/**
	 * Looks only at the first character, which is enough because tokenize produces digit runs only
	 * as whole tokens. An empty string returns false.
	 */
	public boolean isNumeric(String arg)
	{
		if(arg.length() > 0 && Character.isDigit(arg.charAt(0)))
			return true;

		return false;
	}

	/**
	 * Packs one element's data into a GraphSettings record. symbol goes to title, the five names
	 * go to xLabel, yLabel, fontName, format and units, and the seven numbers go to xMin, xMax,
	 * yMin, yMax, xStep, yStep and thetaStep. Every getter in the class reads back through this
	 * mapping.
	 */
	private CUtility.GraphSettings createElement(String symbol, String name, String germanName, String frenchName, String spanishName,String italianName, double atomicNumber, double group, double period, double mass, double meltingPoint, double boilingPoint, double density)
	{
		CUtility.GraphSettings Element = new CUtility.GraphSettings();
		Element.title = symbol;
		Element.xLabel = name;
		Element.yLabel = germanName;

		Element.fontName = frenchName;
		Element.format = spanishName;
		Element.units = italianName;

		Element.xMin = atomicNumber;
		Element.xMax = group;
		Element.yMin = period;
		Element.yMax = mass;
		Element.xStep = meltingPoint;
		Element.yStep = boilingPoint;
		Element.thetaStep = density;

		return Element;
	}

	/**
	 * Fills the table in atomic-number order and only then derives symbols from it. Since isSymbol
	 * and tokenize read symbols, the order of these two steps cannot be swapped.
	 */
	public PeriodicTable()
	{
		// Arguments run symbol, five names, atomic number, group, period, mass, melting point,
		// boiling point, density. Unknown properties are given as Double.NaN, and the getters
		// return that NaN with TI_SUCCESS.
		elements[0]=(createElement("H","hydrogen","Wasserstoff","hydrogène","hidrógeno","idrogeno",1,1,1,1.007975,-259.16,-252.879,0.00006990));
		elements[1]=(createElement("He","helium","Helium","hélium","helio","elio",2,18,1,4.002602,-272.20,-268.9,0.000179));
		elements[2]=(createElement("Li","lithium","Lithium","lithium","litio","litio",3,1,2,6.9675,180.50,1342.0,0.543));
		elements[3]=(createElement("Be","beryllium","Beryllium","béryllium","berilio","berillio",4,2,2,9.0121831,1278.0,2970.0,1.85));
		elements[4]=(createElement("B","boron","Bor","bore","boro","boro",5,13,2,10.8135,2079.0,2550.0,2.34));
		elements[5]=(createElement("C","carbon","Kohlenstoff","carbone","carbono","carbonio",6,14,2,12.0106,3367.0,4827.0,2.25));
		elements[6]=(createElement("N","nitrogen","Stickstoff","azote","nitrógeno","azoto",7,15,2,14.006855,-209.90,-195.8,0.00125));
		elements[7]=(createElement("O","oxygen","Sauerstoff","oxygène","oxígeno","ossigeno",8,16,2,15.9994,-218.40,-183.0,0.00143));
		elements[8]=(createElement("F","fluorine","Fluor","fluor","flúor","fluoro",9,17,2,18.99840316,-219.80,-188.10,0.00170));
		elements[9]=(createElement("Ne","neon","Neon","néon","neón","neon",10,18,2,20.1797,-248.0,-246.08,0.000900));
		elements[10]=(createElement("Na","sodium","Natrium","sodium","sodio","sodio",11,1,3,22.98976928,97.80,883.0,0.971));
		elements[11]=(createElement("Mg","magnesium","Magnesium","magnésium","magnesio","magnesio",12,2,3,24.3055,649.0,1090.0,1.74));
		elements[12]=(createElement("Al","aluminum","Aluminium","aluminium","aluminio","alluminio",13,13,3,26.9815385,660.0,2467.0,2.7));
		elements[13]=(createElement("Si","silicon","Silizium","silicium","silicio","silicio",14,14,3,28.085,1410.0,2355.0,2.33));
		elements[14]=(createElement("P","phosphorus","Phosphor","phosphore","fósforo","fosforo",15,15,3,30.973762,44.10,280.0,1.82));
		elements[15]=(createElement("S","sulfur","Schwefel","soufre","azufre","zolfo",16,16,3,32.0675,112.80,444.7,2.07));
		elements[16]=(createElement("Cl","chlorine","Chlor","chlore","cloro","cloro",17,17,3,35.4515,-101.0,-34.6,0.00321));
		elements[17]=(createElement("Ar","argon","Argon","argon","argón","argo",18,18,3,39.948,-189.20,-185.7,0.00178));
		elements[18]=(createElement("K","potassium","Kalium","potassium","potasio","potassio",19,1,4,39.0983,63.25,760.0,0.86));
		elements[19]=(createElement("Ca","calcium","Kalzium","calcium","calcio","calcio",20,2,4,40.078,839.0,1484.0,1.55));
		elements[20]=(createElement("Sc","scandium","Skandium","scandium","escandio","scandio",21,3,4,44.955908,1541.0,2832.0,2.99));
		elements[21]=(createElement("Ti","titanium","Titan","titane","titanio","titanio",22,4,4,47.867,1660.0,3287.0,4.54));
		elements[22]=(createElement("V","vanadium","Vanadium","vanadium","vanadio","vanadio",23,5,4,50.9415,1890.0,3380.0,6.11));
		elements[23]=(createElement("Cr","chromium","Chrom","chrome","cromo","cromo",24,6,4,51.9961,1857.0,2672.0,7.19));
		elements[24]=(createElement("Mn","manganese","Mangan","manganèse","manganeso","manganese",25,7,4,54.938044,1244.0,1962.0,7.43));
		elements[25]=(createElement("Fe","iron","Eisen","fer","hierro","ferro",26,8,4,55.845,1535.0,2750.0,7.86));
		elements[26]=(createElement("Co","cobalt","Kobalt","cobalt","cobalto","cobalto",27,9,4,58.933194,1495.0,2870.0,8.9));
		elements[27]=(createElement("Ni","nickel","Nickel","nickel","níquel","nichelio",28,10,4,58.6934,1453.0,2730.0,8.9));
		elements[28]=(createElement("Cu","copper","Kupfer","cuivre","cobre","rame",29,11,4,63.546,1083.0,2567.0,8.96));
		elements[29]=(createElement("Zn","zinc","Zink","zinc","zinc","zinco",30,12,4,65.38,419.6,906.0,7.13));
		elements[30]=(createElement("Ga","gallium","Gallium","gallium","galio","gallio",31,13,4,69.723,29.80,2403.0,5.9));
		elements[31]=(createElement("Ge","germanium","Germanium","germanium","germanio","germanio",32,14,4,72.63,947.4,2830.0,5.32));
		elements[32]=(createElement("As","arsenic","Arsen","arsenic","arsénico","arsenico",33,15,4,74.921595,817.0,617.0,5.73));
		elements[33]=(createElement("Se","selenium","Selen","sélénium","selenio","selenio",34,16,4,78.971,217.0,685.0,4.79));
		elements[34]=(createElement("Br","bromine","Brom","brome","bromo","bromo",35,17,4,79.904,-7.20,58.8,3.12));
		elements[35]=(createElement("Kr","krypton","Krypton","krypton","criptón","kripto",36,18,4,83.798,-157.0,-152.0,0.00374));
		elements[36]=(createElement("Rb","rubidium","Rubidium","rubidium","rubidio","rubidio",37,1,5,85.4678,38.90,686.0,1.53));
		elements[37]=(createElement("Sr","strontium","Strontium","strontium","estroncio","stronzio",38,2,5,87.62,769.0,1384.0,2.54));
		elements[38]=(createElement("Y","yttrium","Yttrium","yttrium","itrio","ittrio",39,3,5,88.90584,1523.0,3337.0,4.47));
		elements[39]=(createElement("Zr","zirconium","Zirkonium","zirconium","circonio","zirconio",40,4,5,91.224,1852.0,4377.0,6.51));
		elements[40]=(createElement("Nb","niobium","Niob","niobium","niobio","niobio",41,5,5,92.90637,2468.0,4742.0,8.57));
		elements[41]=(createElement("Mo","molybdenum","Molybdän","molybdène","molibdeno","molibdeno",42,6,5,95.95,2617.0,4612.0,10.20));
		elements[42]=(createElement("Tc","technetium","Technetium","technétium","tecnecio","tecnezio",43,7,5,98.,2172.0,4877.0,11.50));
		elements[43]=(createElement("Ru","ruthenium","Ruthenium","ruthénium","rutenio","rutenio",44,8,5,101.07,2310.0,3900.0,12.40));
		elements[44]=(createElement("Rh","rhodium","Rhodium","rhodium","rodio","rodio",45,9,5,102.9055,1966.0,3727.0,12.40));
		elements[45]=(createElement("Pd","palladium","Palladium","palladium","paladio","palladio",46,10,5,106.42,1554.0,3140.0,12.00));
		elements[46]=(createElement("Ag","silver","Silber","argent","plata","argento",47,11,5,107.8682,962.0,2212.0,10.50));
		elements[47]=(createElement("Cd","cadmium","Kadmium","cadmium","cadmio","cadmio",48,12,5,112.414,320.9,765.0,8.65));
		elements[48]=(createElement("In","indium","Indium","indium","indio","indio",49,13,5,114.818,156.60,2080.0,7.31));
		elements[49]=(createElement("Sn","tin","Zinn","Étain","estaño","stagno",50,14,5,118.71,232.0,2270.0,7.31));
		elements[50]=(createElement("Sb","antimony","Antimon","antimoine","antimonio","antimonio",51,15,5,121.76,631.0,1950.0,6.69));
		elements[51]=(createElement("Te","tellurium","Tellur","tellure","teluro","tellurio",52,16,5,127.60,449.50,989.80,6.24));
		elements[52]=(createElement("I","iodine","Iod (Jod)","iode","yodo","iodio",53,17,5,126.90447,113.50,184.0,4.93));
		elements[53]=(createElement("Xe","xenon","Xenon","xénon","xenón","xeno",54,18,5,131.293,-111.80,-107.10,0.00589));
		elements[54]=(createElement("Cs","cesium","Zäsium","césium","cesio","cesio",55,1,6,132.905452,28.40,669.0,1.87));
		elements[55]=(createElement("Ba","barium","Barium","baryum","bario","bario",56,2,6,137.327,725.0,1640.0,3.50));
		elements[56]=(createElement("La","lanthanum","Lanthan","lanthane","lantano","lantanio",57,19,6,138.90547,920.0,3454.0,6.15));
		elements[57]=(createElement("Ce","cerium","Zer","cérium","cerio","cerio",58,19,6,140.116,798.0,3257.0,6.66));
		elements[58]=(createElement("Pr","praseodymium","Praseodym","praséodyme","prosedimio","praseodimio",59,19,6,140.90766,931.0,3017.0,6.77));
		elements[59]=(createElement("Nd","neodymium","Neodym","néodyme","neodimio","neodimio",60,19,6,144.242,1016.0,3127.0,7.0));
		elements[60]=(createElement("Pm","promethium","Promethium","prométhium","promecio","promezio",61,19,6,145.0,1042.0,3000.0,7.26));
		elements[61]=(createElement("Sm","samarium","Samarium","samarium","samario","samario",62,19,6,150.36,1074.0,1794.0,7.52));
		elements[62]=(createElement("Eu","europium","Europium","europium","europio","europio",63,19,6,151.964,822.0,1529.0,5.24));
		elements[63]=(createElement("Gd","gadolinium","Gadolinium","gadolinium","gadolineo","gadolinio",64,19,6,157.25,1313.0,3273.0,7.9));
		elements[64]=(createElement("Tb","terbium","Terbium","terbium","terbio","terbio",65,19,6,158.92535,1365.0,3230.0,8.23));
		elements[65]=(createElement("Dy","dysprosium","Dysprosium","dysprosium","disprosio","disprosio",66,19,6,162.50,1412.0,2567.0,8.55));
		elements[66]=(createElement("Ho","holmium","Holmium","holmium","holmio","olmio",67,19,6,164.93033,1474.0,2700.0,8.8));
		elements[67]=(createElement("Er","erbium","Erbium","erbium","erbio","erbio",68,19,6,167.259,1529.0,2868.0,9.07));
		elements[68]=(createElement("Tm","thulium","Thulium","thulium","tulio","tulio",69,19,6,168.93422,1545.0,1950.0,9.32));
		elements[69]=(createElement("Yb","ytterbium","Ytterbium","ytterbium","iterbio","itterbio",70,19,6,173.054,819.0,1196.0,6.97));
		elements[70]=(createElement("Lu","lutetium","Lutetium","lutécium","lutecio","lutezio",71,3,6,174.9668,1663.0,3402.0,9.84));
		elements[71]=(createElement("Hf","hafnium","Hafnium","hafnium","hafnio","hafnio",72,4,6,178.49,2227.0,4600.0,13.30));
		elements[72]=(createElement("Ta","tantalum","Tantal","tantale","tántalo","tantalio",73,5,6,180.94788,2996.0,5425.0,16.60));
		elements[73]=(createElement("W","tungsten","Wolfram","tungstène","wolframio or tungsteno","tungsteno",74,6,6,183.84,3410.0,5660.0,19.30));
		elements[74]=(createElement("Re","rhenium","Rhenium","rhénium","renio","renio",75,7,6,186.207,3180.0,5600.0,21.0));
		elements[75]=(createElement("Os","osmium","Osmium","osmium","osmio","osmio",76,8,6,190.23,3045.0,5030.0,22.6));
		elements[76]=(createElement("Ir","iridium","Iridium","iridium","iridio","iridio",77,9,6,192.217,2410.0,4130.0,22.4));
		elements[77]=(createElement("Pt","platinum","Platin","platine","platino","platino",78,10,6,195.084,1772.0,3827.0,21.40));
		elements[78]=(createElement("Au","gold","Gold","or","oro","oro",79,11,6,196.966569,1064.0,3080.0,19.30));
		elements[79]=(createElement("Hg","mercury","Quecksilber","mercure","mercurio","mercurio",80,12,6,200.592,-38.9,357.0,13.5));
		elements[80]=(createElement("Tl","thallium","Thallium","thallium","talio","tallio",81,13,6,204.3835,303.0,1457.0,11.9));
		elements[81]=(createElement("Pb","lead","Blei","plomb","plomo","piombo",82,14,6,207.2,327.50,1740.0,11.4));
		elements[82]=(createElement("Bi","bismuth","Wismut","bismuth","bismuto","bismuto",83,15,6,208.98040,271.0,1560.0,9.75));
		elements[83]=(createElement("Po","polonium","Polonium","polonium","polonio","polonio",84,16,6,209,254.0,962.0,9.32));
		elements[84]=(createElement("At","astatine","Astat","astate","astato","astato",85,17,6,210,302.0,337.0,Double.NaN));
		elements[85]=(createElement("Rn","radon","Radon","radon","radón","radon",86,18,6,222,-71.0,-61.80,0.00973));
		elements[86]=(createElement("Fr","francium","Franzium","francium","francio","francio",87,1,7,223,27.0,677.0,Double.NaN));
		elements[87]=(createElement("Ra","radium","Radium","radium","radio","radio",88,2,7,226,700.0,1140.0,5.0));
		elements[88]=(createElement("Ac","actinium","Aktinium","actinium","actinio","attinio",89,20,7,227,1050.0,3200.0,10.1));
		elements[89]=(createElement("Th","thorium","Thorium","thorium","torio","torio",90,20,7,232.0377,1750.0,4790.0,11.70));
		elements[90]=(createElement("Pa","protactinium","Protaktinium","protactinium","protactinio","protoattinio",91,20,7,231.03588,1570.0,4000.0,15.40));
		elements[91]=(createElement("U","uranium","Uran","uranium","uranio","uranio",92,20,7,238.02891,1132.0,3818.0,19.00));
		elements[92]=(createElement("Np","neptunium","Neptunium","neptunium","neptunio","nettunio",93,20,7,237,640.0,3900.0,20.20));
		elements[93]=(createElement("Pu","plutonium","Plutonium","plutonium","plutonio","plutonio",94,20,7,244,641.0,3232.0,19.80));
		elements[94]=(createElement("Am","americium","Amerizium","américium","americio","americio",95,20,7,243,994.0,2607.0,13.70));
		elements[95]=(createElement("Cm","curium","Kurium","curium","curio","curio",96,20,7,247,1345.0,Double.NaN,13.50));
		elements[96]=(createElement("Bk","berkelium","Berkelium","berkélium","berkelio","berkelio",97,20,7,247,986.0,Double.NaN,14.00));
		elements[97]=(createElement("Cf","californium","Kalifornium","californium","californio","californio",98,20,7,251,900.0,Double.NaN,Double.NaN));
		elements[98]=(createElement("Es","einsteinium","Einsteinium","einsteinium","einstenio","einstenio",99,20,7,252,860.0,Double.NaN,Double.NaN));
		elements[99]=(createElement("Fm","fermium","Fermium","fermium","fermio","fermio",100,20,7,257,1527.0,Double.NaN,Double.NaN));
		elements[100]=(createElement("Md","mendelevium","Mendelevium","mendélévium","mendelevio","mendelevio",101,20,7,258,827.0,Double.NaN,Double.NaN));
		elements[101]=(createElement("No","nobelium","Nobelium","nobélium","nobelio","nobelio",102,20,7,259,827.0,Double.NaN,Double.NaN));
		elements[102]=(createElement("Lr","lawrencium","Lawrencium","lawrencium","lawrencio","laurenzio",103,3,7,262,1627.0,Double.NaN,Double.NaN));
		elements[103]=(createElement("Rf","rutherfordium","Rutherfordium","rutherfordium","ruterfordio","rutherfordio",104,4,7,267,Double.NaN,Double.NaN,Double.NaN));
		elements[104]=(createElement("Db","dubnium","Dubnium","dubnium","dubnio","dubnio",105,5,7,268,Double.NaN,Double.NaN,Double.NaN));
		elements[105]=(createElement("Sg","seaborgium","Seaborgium","seaborgium","seaborgio","seaborgio",106,6,7,271,Double.NaN,Double.NaN,Double.NaN));
		elements[106]=(createElement("Bh","bohrium","Bohrium","bohrium","bohrio","bohrio",107,7,7,272,Double.NaN,Double.NaN,Double.NaN));
		elements[107]=(createElement("Hs","hassium","Hassium","hassium","hassio","hassio",108,8,7,270,Double.NaN,Double.NaN,Double.NaN));
		elements[108]=(createElement("Mt","meitnerium","Meitnerium ","meitnérium","meitnerio","meitnerio",109,9,7,276,Double.NaN,Double.NaN,Double.NaN));
		elements[109]=(createElement("Ds","darmstadtium","Darmstadtium","darmstadtium","darmstadtio","darmstadtio",110,10,7,281,Double.NaN,Double.NaN,Double.NaN));
		elements[110]=(createElement("Rg","roentgentium","Roentgentium","roentgentium","roentgentio","roentgentio",111,11,7,280,Double.NaN,Double.NaN,Double.NaN));
		elements[111]=(createElement("Cn","copernicum","Kopernikum","copérnicum","copernico","copernico",112,12,7,285,Double.NaN,Double.NaN,Double.NaN));
		elements[112]=(createElement("Nh","nihonium","Nihonium","nihonium","nihonio","nihonio",113,13,7,284,Double.NaN,Double.NaN,Double.NaN));
		elements[113]=(createElement("Fl","flerovium","Flerovium","flerovium","flerovio","flerovio",114,14,7,289,Double.NaN,Double.NaN,Double.NaN));
		elements[114]=(createElement("Mc","moscovium","Moscovium","moscovium","moscovio","moscovio",115,15,7,288,Double.NaN,Double.NaN,Double.NaN));
		elements[115]=(createElement("Lv","livermorium","Livermorium","livermorium","livermorio","livermorio",116,16,7,293,Double.NaN,Double.NaN,Double.NaN));
		elements[116]=(createElement("Ts","tennessine","Tennessine","tennessine","tennessio","tennessio",117,17,7,292,Double.NaN,Double.NaN,Double.NaN));
		elements[117]=(createElement("Og","oganesson","Oganesson","oganesson","oganessio","oganessio",118,18,7,294,Double.NaN,Double.NaN,Double.NaN));

		// Two slots beyond the 118 symbols hold the parentheses that tokenize must recognise as
		// tokens.
		symbols = new String[120];

		for(int i=0;i<118;i++)
			symbols[i] = elements[i].title;

		// These entries must not be real element symbols. Adding more element rows would require
		// moving them and the loop bound 118 in step.
		symbols[118] = "(";
		symbols[119] = ")";
	}

	/**
	 * Accepts only a whole number from 1 to 118, so 0, 119, or a value CUtility.isInteger does not
	 * accept give an empty string with TI_ERROR_DOMAIN. A valid number n reads slot n - 1. The
	 * other by-number getters below use the same guard and indexing.
	 */
	public Result.TextResult getNameByNumber(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		// The cast truncates, which is exact here because the guard has already required a whole
		// number.
		return new Result.TextResult(elements[(int)number-1].xLabel,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.TextResult getGermanNameByNumber(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.TextResult(elements[(int)number-1].yLabel,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.TextResult getFrenchNameByNumber(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.TextResult(elements[(int)number-1].fontName,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.TextResult getSpanishNameByNumber(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.TextResult(elements[(int)number-1].format,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.TextResult getItalianNameByNumber(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.TextResult(elements[(int)number-1].units,CUtility.ErrorCondition.TI_SUCCESS);
	}

	/**
	 * Because slot n - 1 stores atomic number n, a valid input comes back unchanged as a double.
	 * The guard still filters out invalid values.
	 */
	public Result.RealResult getAtomicNumber(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.RealResult(elements[(int)number-1].xMin,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.RealResult getGroup(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.RealResult(elements[(int)number-1].xMax,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.RealResult getPeriod(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.RealResult(elements[(int)number-1].yMin,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.RealResult getMass(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.RealResult(elements[(int)number-1].yMax,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.RealResult getMeltingPoint(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.RealResult(elements[(int)number-1].xStep,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.RealResult getBoilingPoint(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.RealResult(elements[(int)number-1].yStep,CUtility.ErrorCondition.TI_SUCCESS);
	}

	public Result.RealResult getDensity(double number)
	{
		if(number < 1||number > 118||!CUtility.isInteger(number))
			return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_DOMAIN);

		return new Result.RealResult(elements[(int)number-1].thetaStep,CUtility.ErrorCondition.TI_SUCCESS);
	}

	/**
	 * Makes a linear, case-sensitive scan of the 118 element entries only, so "(" and ")" are not
	 * found here and "h" does not match H. A miss gives an empty string with TI_ERROR_UNDEFINED.
	 * The other by-symbol getters follow the same pattern.
	 */
	public Result.TextResult getNameBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			// Uses title, the field createElement fills from the symbol argument.
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.TextResult(elements[i].xLabel,CUtility.ErrorCondition.TI_SUCCESS);
		}

		// Not-found uses TI_ERROR_UNDEFINED, whereas the by-number getters report a bad input as
		// TI_ERROR_DOMAIN. Callers can tell the two kinds of failure apart by that code.
		return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	public Result.TextResult getGermanNameBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.TextResult(elements[i].yLabel,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	public Result.TextResult getFrenchNameBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.TextResult(elements[i].fontName,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	public Result.TextResult getSpanishNameBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.TextResult(elements[i].format,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	public Result.TextResult getItalianNameBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.TextResult(elements[i].units,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.TextResult("",CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	/**
	 * computeComposition uses this result to fill each token's type, and returns its error code if
	 * the symbol is missing.
	 */
	public Result.RealResult getAtomicNumberBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.RealResult(elements[i].xMin,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	public Result.RealResult getGroupBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.RealResult(elements[i].xMax,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	public Result.RealResult getPeriodBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.RealResult(elements[i].yMin,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	/**
	 * Returns the molar mass stored in yMax. computeComposition relies on it for both the total
	 * and the percentages.
	 */
	public Result.RealResult getMassBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.RealResult(elements[i].yMax,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	public Result.RealResult getMeltingPointBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.RealResult(elements[i].xStep,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	public Result.RealResult getBoilingPointBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.RealResult(elements[i].yStep,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	/**
	 * The density comes from thetaStep. For some heavy elements it is NaN, and it is still
	 * returned with TI_SUCCESS.
	 */
	public Result.RealResult getDensityBySymbol(String symbol)
	{
		for(int i=0;i<118;i++)
		{
			if(elements[i].title.compareTo(symbol)==0)
				return new Result.RealResult(elements[i].thetaStep,CUtility.ErrorCondition.TI_SUCCESS);
		}

		return new Result.RealResult(Double.NaN,CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
	}

	/**
	 * The by-index / by-key lookups behind BuiltinFunctionTable's element functions: a number selects
	 * an element by atomic number and a string by symbol. elementNameFunction and the German,
	 * French, Spanish and Italian name functions read the element's name in the table's five
	 * languages; atomicNumberFunction reads the atomic number.
	 */
	public Result.TextResult nameByIndex(double number) { return getNameByNumber(number); }
	public Result.TextResult nameByKey(String symbol) { return getNameBySymbol(symbol); }
	/**
	 * Returns the German name stored in yLabel, the same field getGermanNameByNumber reads.
	 */
	public Result.TextResult symbolByIndex(double number) { return getGermanNameByNumber(number); }
	public Result.TextResult symbolByKey(String symbol) { return getGermanNameBySymbol(symbol); }
	/**
	 * Returns the French name stored in fontName.
	 */
	public Result.TextResult unitByIndex(double number) { return getFrenchNameByNumber(number); }
	public Result.TextResult unitByKey(String symbol) { return getFrenchNameBySymbol(symbol); }
	/**
	 * Returns the Spanish name stored in format.
	 */
	public Result.TextResult categoryByIndex(double number) { return getSpanishNameByNumber(number); }
	public Result.TextResult categoryByKey(String symbol) { return getSpanishNameBySymbol(symbol); }
	/**
	 * Returns the Italian name stored in units.
	 */
	public Result.TextResult descriptionByIndex(double number) { return getItalianNameByNumber(number); }
	public Result.TextResult descriptionByKey(String symbol) { return getItalianNameBySymbol(symbol); }
	/**
	 * For a valid number this returns that same number, since slot n - 1 holds atomic number n.
	 */
	public Result.RealResult valueByIndex(double number) { return getAtomicNumber(number); }
	public Result.RealResult valueByKey(String symbol) { return getAtomicNumberBySymbol(symbol); }
}
