/* The JNI library that MainActivity loads ("native-lib"). */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_ralrotec_calculatorplus_MainActivity_stringFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "Hello from C");
}

/* Trims a sum to the magnitude of its larger operand (places): 15 - exponent decimals. */
JNIEXPORT jdouble JNICALL
Java_com_ralrotec_calculatorplus_MainActivity_FixNumberDouble(JNIEnv *env, jclass cls, jdouble num, jdouble places) {
    char text[400];
    int exp = (int) (places == 0.0 ? 1.0 : log10(places));
    if (exp <= 0 || exp >= 10) return num;
    snprintf(text, sizeof text, "%.*f", 15 - exp, num);
    return strtod(text, NULL);
}

/* C's %.*G with sigFigs significant digits, trailing zeros and a lone point dropped. */
JNIEXPORT jstring JNICALL
Java_com_ralrotec_calculatorplus_MainActivity_PrintGDouble(JNIEnv *env, jclass cls, jdouble value, jint sigFigs) {
    char text[400];
    char *point, *exponent, *end;
    snprintf(text, sizeof text, "%.*G", sigFigs, value);
    point = strchr(text, '.');
    if (point != NULL) {
        exponent = strchr(text, 'E');
        end = exponent != NULL ? exponent : text + strlen(text);
        char *last = end - 1;
        while (last > point && *last == '0') last--;
        if (last == point) last--;
        memmove(last + 1, end, strlen(end) + 1);
    }
    return (*env)->NewStringUTF(env, text);
}
