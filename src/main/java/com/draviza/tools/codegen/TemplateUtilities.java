package com.draviza.tools.codegen;

import com.draviza.tools.codegen.exception.CodegenException;
import com.thoughtworks.qdox7.model.Type;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Clase con múltiples utilidades para facilitar la escritura de plantillas.
 */
public class TemplateUtilities {

    /**
     * Crea el nombre del paquete a partir del fichero en el que se encuentra
     * la clase.
     *
     * @param filename nombre del fichero en el que se encuentra la clase
     * @return paquete de la clase
     */
    public String javaPackage(String filename) {
	    // Reemplazamos me back slashs por slashs
        filename = filename.replace('\\','/');

        // Buscamos el último slash
        int index = filename.lastIndexOf("/");
        // A file with no directory belongs to the default package, returned as "". For example
        // "com/a/B.java" and "com\a\B.java" both give "com.a".
        if (index < 0) {
            return "";
        }

        return filename.substring(0,index).replace('/','.');
    }

    /**
     * Crea el nombre del paquete padre del suministrado.
     *
     * @param subpackage paquete a partir del cual se va a crear el otro.
     * @return paquete padre.
     */
    public String javaFatherPackage(String subpackage) {
	    int index = subpackage.lastIndexOf(".");
	    // The check is > 0, so a name with no dot, or whose only dot is first, comes back
	    // unchanged: "com.a.b" gives "com.a", "com" gives "com".
	    if (index > 0) {
	        return subpackage.substring(0, index);
	    }
	    return subpackage;
    }

    /**
     * Transforma el paquete java a un paquete con formato url.
     *
     * @param pkg paquete a transformar.
     * @return paquete formato url.
     */
    public String package2url(String pkg) {
        // StringTokenizer skips empty segments, so "a..b" gives "b.a", not "b..a". For example
        // "com.example.app" gives "app.example.com".
        StringTokenizer tok = new StringTokenizer(pkg, ".");
        List<String> list = new ArrayList<>();
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            list.add(token);
        }

        // Invertimos el orden
        Collections.reverse(list);
        StringBuffer buffer = new StringBuffer();
        for (Iterator<String> i = list.iterator(); i.hasNext(); ) {
            buffer.append(i.next());
            if (i.hasNext()) {
                buffer.append(".");
            }
        }
        return buffer.toString();
    }

    /**
     * Recorta n caracteres por la derecha de la cadena suministrada.
     *
     * @param text cadena a recortar
     * @param n longitud a recortar.
     * @return cadena recortada
     * @throws CodegenException si la cadena es null o si n es negativo o si
     * la longitud de la cadena es menor que n.
     */
    public String rightCut(String text, int n) {
        if (text == null) {
            throw new CodegenException("rightCut: string can't be null");
        }
        if (n < 0) {
            throw new CodegenException(
            "rightCut: parameter can't be negative. n: " + n);
        }
        // n equal to the length is allowed and yields "".
        if (n > text.length()) {
            throw new CodegenException(
            "rightCut: parameter must not be greater than string length. String: '"
            + text + "', n: " + n);
        }
        return text.substring(0, text.length() - n);
    }

    /**
     * Recorta n caracteres por la izquierda de la cadena suministrada.
     *
     * @param text cadena a recortar
     * @param n longitud a recortar.
     * @return cadena recortada.
     * @throws CodegenException si la cadena es null o si n es negativo o si
     * la longitud de la cadena es menor que n.
     */
    public String leftCut(String text, int n) {
        if (text == null) {
            throw new CodegenException("leftCut: string can't be null");
        }
        if (n < 0) {
            throw new CodegenException(
            "leftCut: parameter can't be negative. n: " + n);
        }
        // n equal to the length is allowed and yields "".
        if (n > text.length()) {
            throw new CodegenException(
            "leftCut: parameter must not be greater than string length. String: '"
            + text + "', n: " + n);
        }

        return text.substring(n, text.length());
    }

    /**
     * Recorta los n primeros caracteres de la cadena.
     *
     * @param text cadena a recortar.
     * @param n número de caracteres.
     * @return cadena recortada. En caso de que el texto sea null lo devuelve
     * tal cual se ha enviado.
     * @throws CodegenException en caso de que el número de caracteres que se
     * quiere recortar sea negativo.
     */
    public String lengthCut(String text, int n) {
        // Comprobamos los caracteres a recortar
        if (n < 0) {
            // The n check runs before the null check, so a null text with negative n still throws.
            throw new CodegenException(
            "lengthCut: parameter can't be negative. n: " + n);
        }

        // En caso de que el parámetro de entrada sea NULL no hay que hacer
        // nada.
        if (text == null) {
            return text;
        }

        // Si el texto es menor que el número de caracteres de retorno se
        // devuelve tal cual llega al método.
        if (text.length() <= n) {
            return text;
        }

        return text.substring(0, n);
    }

    /**
     * Devuelve la fecha actual.
     *
     * @return fecha actual
     */
    public String today() {
	    // Uses the JVM default time zone with a 24-hour clock.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    return formatter.format(new Date());
    }

    /**
     * A partir de un nombre de fichero con una clase Java genera un nombre
     * para ella.
     *
     * @param filename nombre del fichero java.
     * @return nombre de la clase sin paquete.
     * @throws CodegenException si filename es NULL.
     */
    public String javaClass(String filename) {
        if (filename == null) {
            throw new CodegenException("javaClass: filename can't be null");
        }
	    // Reemplazamos me back slashs por slashs
	    filename = filename.replace('\\','/');

	    // Buscamos el último slash
	    int index = filename.lastIndexOf("/");
	    String file = null;
	    if (index < 0) {
	        // No existe slash
	        file = filename;
	    } else {
	        file = filename.substring(index+1);
	    }

	    // Buscamos el primer '.'
	    int end = file.indexOf(".");
	    if (end < 0) {
	        return file;
	    }

	    return file.substring(0,end);
    }

    /**
     * Genera el nombre de la clase a partir de un nombre completo que puede
     * llevar paquete.
     *
     * @param fullName nombre completo de la clase.
     * @return nombre de la clase.
     * @throws CodegenException si fullName es NULL.
     */
    public String classNameFromPackage(String fullName) {
        if (fullName == null) {
            throw new CodegenException("classNameFromPackage: fullName can't be null");
        }

        // Buscamos el último punto que nos indica la clase sin paquete.
        int index = fullName.lastIndexOf(".");
	    String name = null;
	    if (index < 0) {
	        name = fullName;
	    } else {
	        name = fullName.substring(index+1);
	    }
	    return name;
    }

    /**
     * Pone la primera letra de la cadena a mayúscula
     *
     * @param string cadena a procesar.
     * @return cadena procesada.
     */
    public String firstToUpperCase(String string) {
        // Null and empty both give "", never null. Only the first char changes case, using the
        // default locale.
        if (string == null || string.length() == 0) {
            return "";
        }
        String post = string.substring(1,string.length());
        String first = String.valueOf(string.charAt(0)).toUpperCase();
        return first + post;
    }

    /**
     * Pone la primera letra de la cadena a minúscula
     *
     * @param string cadena a procesar.
     * @return cadena procesada.
     */
    public String firstToLowerCase(String string) {
        // Null and empty both give "", never null. The case change uses the default locale.
        if (string == null || string.length() == 0) {
            return "";
        }

        // Obtenemos la cadena desde la segunda letra hasta fin si existe.
        String post = string.substring(1,string.length());

        // Obtenemos la primera letra y la ponemos a minúsculas
        String first = String.valueOf(string.charAt(0)).toLowerCase();

        // Devolvemos la letra cambiada y el resto de la cadena
        return first + post;
    }

    /**
     * Pone toda la cadena a mayúsculas
     *
     * @param string cadena a procesar.
     * @return cadena procesada.
     */
    public String allToUpperCase(String string) {
        return string.toUpperCase();
    }

    /**
     * Indica si el comienzo de una cadena es igual a un valor.
     *
     * @param text a buscar el prefix.
     * @param prefix a encontrar.
     * @return si el prefix está al principio del texto.
     */
    public boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }

    /**
     * Indica si el final de una cadena es igual a un valor.
     *
     * @param text a buscar el sufijo.
     * @param suffix a encontrar.
     * @return si el sufijo está al final del texto.
     */
    public boolean endsWith(String text, String suffix) {
        return text.endsWith(suffix);
    }

    /**
     * Devuelve el nombre de la clase de un objeto.
     *
     * @param obj objeto a procesar
     * @return clase del objeto.
     */
    public String typeOf(Object obj) {
        // For arrays this is the JVM form, for example "[Ljava.lang.String;".
        return obj.getClass().getName();
    }

    /**
     * Devuelve el nombre la clase del tipo suministrado
     *
     * @param fieldName nombre del campo donde se genera el error
     * @param type tipo sobre el que sacaremos el valor.
     * @return valor del nombre de la clase
     */
    public String getJavaClass(String fieldName, Type type) {
        try {
            return type.getJavaClass().getName();
        } catch (Exception e) {
            // Errors are printed to stdout and the message itself is returned as the class name,
            // so generation goes on and the text ends up in the output.
            System.out.println("Error en getJavaClass para fieldName: " + fieldName);
            e.printStackTrace(System.out);
            return "Error en getJavaClass para fieldName: " + fieldName;
        }
    }

    /**
     * Convierte una expresión de un tipo primitivo en el tipo wrapper
     * correspondiente.
     *
     * @param type tipo a convertir.
     * @param expression expresión a convertir
     * @return versión wrapper del tipo.
     */
    public String wrapIfPrimitive(String type, String expression) {
        // Ahora hay que ver si el tipo es un primitivo
        if ("boolean".equals(type)) {
            if ("true".equals(expression)) {
                return "Boolean.TRUE";
            } else if ("false".equals(expression)) {
                return "Boolean.FALSE";
            }
            // A non-literal is wrapped in a conditional: "x > 0" gives "( (x > 0) ? Boolean.TRUE :
            // Boolean.FALSE )".
            return "( (" + expression + ") ? Boolean.TRUE : Boolean.FALSE )";
        }
        if ("int".equals(type)) {
            // "int" with "5" gives "Integer.valueOf(5)". Unknown types, including wrappers, fall
            // through and return expression unchanged.
            return "Integer.valueOf(" + expression + ")";
        }
        if ("short".equals(type)) {
            return "Short.valueOf(" + expression + ")";
        }
        if ("char".equals(type)) {
            return "new Character(" + expression + ")";
        }
        if ("byte".equals(type)) {
            return "new Byte(" + expression + ")";
        }
        if ("long".equals(type)) {
            return "Long.valueOf(" + expression + ")";
        }
        if ("float".equals(type)) {
            return "new Float(" + expression + ")";
        }
        if ("double".equals(type)) {
            return "new Double(" + expression + ")";
        }
        return expression;
    }

    /**
     * Recupera del Map un tipo primitivo con su valor por defecto en caso de
     * que no exista el elemento.
     *
     * @param type tipo a devolver como valor primitivo.
     * @param expression Expresión para obtener el valor del mapa.
     * @param value Valor por defecto en caso de que no se encuentre el valor
     * en el mapa.
     * @return expresión del valor buscado.
     */
    public String primitiveFromMap(String type, String expression, String value) {
        if ("boolean".equals(type)) {
            // expression appears twice in the generated code, so it is evaluated twice. For
            // example, "int", "m.get(k)", "0" gives "(m.get(k) == null) ? 0 :
            // ((Integer)m.get(k)).intValue()", with no enclosing parentheses.
            return "(" + expression + " == null) ? " + value + " : ((Boolean)" + expression + ").booleanValue()";
        }
        if ("int".equals(type)) {
            return "(" + expression + " == null) ? " + value + " : ((Integer)" + expression + ").intValue()";
        }
        if ("short".equals(type)) {
            return "(" + expression + " == null) ? " + value + " : ((Short)" + expression + ").shortValue()";
        }
        if ("char".equals(type)) {
            return "(" + expression + " == null) ? " + value + " : ((Character)" + expression + ").charValue()";
        }
        if ("byte".equals(type)) {
            return "(" + expression + " == null) ? " + value + " : ((Byte)" + expression + ").byteValue()";
        }
        if ("long".equals(type)) {
            return "(" + expression + " == null) ? " + value + " : ((Long)" + expression + ").longValue()";
        }
        if ("float".equals(type)) {
            return "(" + expression + " == null) ? " + value + " :((Float)" + expression + ").floatValue()";
        }
        if ("double".equals(type)) {
            return "(" + expression + " == null) ? " + value + " : ((Double)" + expression + ").doubleValue()";
        }
        // Non-primitive types ignore value and produce a bare cast: "(String)m.get(k)".
        return "(" + type + ")" + expression;
    }

    /**
     * Convierte el valor suministrado a su valor primitivo.
     *
     * @param type tipo al que convertir el valor.
     * @param expression expresión a convertir.
     * @return expresión con el código a escribir.
     */
    public String unwrapIfprimitive(String type, String expression) {
        if ("boolean".equals(type)) {
            // The method name comes from type, so "int", "x" gives "x.intValue()". expression must
            // already be of the matching wrapper type.
            return expression + "." + type + "Value()";
        }
        if ("int".equals(type)) {
            return expression + "." + type + "Value()";
        }
        if ("short".equals(type)) {
            return expression + "." + type + "Value()";
        }
        if ("char".equals(type)) {
            return expression + "." + type + "Value()";
        }
        if ("byte".equals(type)) {
            return expression + "." + type + "Value()";
        }
        if ("long".equals(type)) {
            return expression + "." + type + "Value()";
        }
        if ("float".equals(type)) {
            return expression + "." + type + "Value()";
        }
        if ("double".equals(type)) {
            return expression + "." + type + "Value()";
        }
        return expression;
    }

    /**
     * Indica si el tipo es ó Collection, ó List, ó Set, teniendo en cuenta los
     * imports suministrados.
     *
     * @param type tipo a comprobar. Puede ser el nombre completo o tan solo
     * indicando el último elemento.
     * @param imports lista de imports.
     * @return alguna de las cadenas "Collection", "List" ó "Set".
     * @return devuelve NULL si no es una colección.
     */
    public String whichCollection(String type, Collection<String> imports) {
        // Fully qualified names match directly. imports is only read for the short names, and only
        // an exact "java.util.X" or "java.util.*" counts. Anything else, for example "ArrayList",
        // gives null.
        if ("java.util.Collection".equals(type)) {
            return "Collection";
        }
        if ("java.util.List".equals(type)) {
            return "List";
        }
        if ("java.util.Set".equals(type)) {
            return "Set";
        }
        if ("Collection".equals(type)
        || "List".equals(type)
        || "Set".equals(type)) {
            Iterator<String> i = imports.iterator();
            while(i.hasNext()) {
                String item = i.next();
                if (("java.util." + type).equals(item)) {
                    return type;
                }
                if ("java.util.*".equals(item)) {
                    return type;
                }
            }
        }
        return null;
    }

    /**
     * Produce que la plantilla se aborte enviando una excepción.
     *
     * @param message mensaje de salida
     */
    public String runtimeException(String message) {
        // Declared to return String so a template can call it where a value is expected. It always
        // throws.
        throw new CodegenException(message);
    }

    /**
     * Separa un comentario de código java en varias líneas de comentario.
     *
     * @param comment comentario a separar.
     * @return líneas de comentario.
     */
    public List<String> splitComment(String comment) {
        // Splits on every '*', so an asterisk inside the text also breaks a line. Empty segments
        // add nothing, and each '@' starts a new entry. For example "Texto @param a x" gives "*
        // Texto " and "* @param a x".
        StringTokenizer tok = new StringTokenizer(comment, "*");
        List<String> comments = new ArrayList<>();
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken().trim();
            boolean at = token.startsWith("@");
            StringTokenizer tok2 = new StringTokenizer(token, "@");
            while (tok2.hasMoreTokens()) {
                String part = tok2.nextToken();
                comments.add("* " + (at ? "@" : "") + part);
                at = true;
            }
        }
        return comments;
    }

    /**
     * Elimina de la lista de comentarios los que contienen la cadena
     * suministrada.
     *
     * @param comments lista de comentarios.
     * @param tag cadena a buscar.
     * @return Nueva lista de comentarios sin las cadenas especificadas.
     */
    public List<String> removeTag(List<String> comments, String tag) {
        List<String> commts = new ArrayList<>();
        Iterator<String> i = comments.iterator();
        while (i.hasNext()) {
            String item = i.next();
            // Matches the tag anywhere in the line, not only as a tag. The input list is not
            // modified.
            if (item.indexOf(tag) < 0) {
                commts.add(item);
            }
        }
        return commts;
    }

    /**
     * Produce una conversión tipo cast entre int y short.
     *
     * @param v valor a convertir.
     * @return valor convertido.
     */
    public short toShort(int v) {
        // Keeps the low 16 bits: 70000 gives 4464, that is 70000 - 65536.
        return (short) v;
    }

    /**
     * Produce una conversión tipo cast entre double e int.
     *
     * @param x valor a convertir.
     * @return valor convertido.
     */
    public int toInt(double x) {
        // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and out-of-range
        // values clamp to Integer.MIN_VALUE or MAX_VALUE.
        return (int) x;
    }

    /**
     * Produce una conversión tipo cast entre double y long.
     *
     * @param x valor a convertir.
     * @return valor convertido.
     */
    public long toLong(double x) {
        return (long) x;
    }

    /**
     * Produce una conversión entre String y long.
     *
     * @param x valor a convertir.
     * @return valor convertido.
     */
    public long toLong(String x) {
        // Throws NumberFormatException on text that is not a valid long.
        return Long.parseLong(x);
    }

    /**
     * Produce una conversión entre String y int.
     *
     * @param x valor a convertir.
     * @return valor convertido.
     */
    public int toInt(String x) {
        return Integer.parseInt(x);
    }

    /**
     * Produce una conversión entre String y short.
     *
     * @param x valor a convertir.
     * @return valor convertido.
     */
    public short toShort(String x) {
        return Short.parseShort(x);
    }

    /**
     * Genera una lista que representan los valores desde start a end
     * ambos valores incluidos.
     *
     * @param start valor inicial de la serie
     * @param end valor final de la serie
     */
    public List<Integer> makeIntList(int start, int end) {
        List<Integer> values = new ArrayList<>();
        // start > end gives an empty list. end must stay below Integer.MAX_VALUE: at that value i
        // overflows and i <= end never turns false.
        for (int i = start; i <= end; i++) {
            values.add(i);
        }
        return values;
    }

    /**
     * Genera una lista que representan los valores desde start a end
     * ambos valores incluidos.
     *
     * @param start valor inicial de la serie
     * @param end valor final de la serie
     */
    public List<Short> makeShortList(short start, short end) {
        List<Short> values = new ArrayList<>();
        // Same rule as makeIntList. end equal to Short.MAX_VALUE makes i wrap to -32768 and the
        // loop never ends.
        for (short i = start; i <= end; i++) {
            values.add(i);
        }
        return values;
    }

    /**
     * Indica la longitud de un array (Object[]) suministrado.
     *
     * @param array array a medir.
     * @return longitud del array.
     */
    public int length(Object[] array) {
        return array.length;
    }

    /**
     * Crea ArrayList
     *
     * @return ArrayList creado.
     */
    public ArrayList<?> newArrayList() {
        return new ArrayList<>();
    }

    /**
     * Crea HashSet
     *
     * @return HashSet creado.
     */
    public HashSet<?> newHashSet() {
        return new HashSet<>();
    }

    /**
     * Crea TreeSet
     *
     * @return TreeSet creado.
     */
    public TreeSet<?> newTreeSet() {
        return new TreeSet<>();
    }

    /**
     * Crea HashMap
     *
     * @return HashMap creado.
     */
    public HashMap<?,?> newHashMap() {
        return new HashMap<>();
    }

    /**
     * Crea TreeMap
     *
     * @return TreeMap creado.
     */
    public TreeMap<?,?> newTreeMap() {
        return new TreeMap<>();
    }

    /**
     * Devuelve una cadena sin caracteres blancos por la izquierda.
     *
     * @param text Texto a procesar.
     * @return Nueva cadena sin caracteres blancos por la izquierda.
     */
    public String leftTrim(String text) {
        String retStr = text;
        if( text != null ) {
            int i = 0;
            int n = text.length();
            // Any char <= ' ' counts as blank, as in String.trim. Null comes back as null, and an
            // all-blank string as "".
            while( i < n && text.charAt( i ) <= ' ' ) {
                i++;
            }
            if( i != 0 ) {
                retStr =  text.substring( i );
            }
        }
        return retStr;
    }

    /**
     * Devuelve una cadena sin caracteres blancos por la derecha.
     *
     * @param text Texto a procesar.
     * @return Nueva cadena sin caracteres blancos por la derecha.
     */
    public String rightTrim(String text) {
        String retStr = text;
        if( text != null ) {
            int i = text.length() - 1;
            // Any char <= ' ' counts as blank. An all-blank string leaves i at -1 and yields "".
            while( i >= 0 && text.charAt( i ) <= ' ' ) {
                i--;
            }
            if( i != text.length() - 1 ) {
                retStr =  text.substring( 0, i + 1 );
            }
        }
        return retStr;
    }

    /**
     * Transforma el texto suministrado como comentario en un comentario tipo
     * unix.
     *
     * @param prefix prefijo de los comentarios.
     * @param comment comentario a transformar.
     * @return cadena con el comentario formateado.
     */
    public String toShellComment(String prefix, Object comment) throws Exception {
        String commt = comment.toString();
        // A "//" comment is treated as one line: only the first two chars are replaced by prefix,
        // and no line separator is added.
        if (commt.startsWith("//")) {
            return prefix + commt.substring(2);
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        BufferedReader br = new BufferedReader(new StringReader(commt));
        boolean first = true;
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            line = rightTrim(line);
            if (first) {
                first = false;
                if (line.startsWith("/**")) {
                    line = line.substring(3);
                }
                if (line.startsWith("/*")) {
                    line = line.substring(2);
                }
                // Only an empty first line is dropped. Blank lines further down are printed with
                // the prefix.
                if (line.equals("")) {
                    continue;
                }
            }
            if (line.endsWith("*/")) {
                line = rightCut(line, 2);
                if (line.equals("")) {
                    continue;
                }
            }
            pw.println(prefix + line);
        }
        return sw.toString();
    }

    /**
     * Indica si el parámetro es un caracter que representa un número.
     *
     * @param ch caracter a comprobar.
     * @return TRUE en caso de que sea un número, FALSE en caso contrario.
     */
    public boolean isDigit(char ch) {
        return Character.isDigit(ch);
    }

    /**
     * Indica si el parámetro es un caracter que representa un número.
     *
     * @param text cadena a comprobar.
     * @return TRUE en caso de que sea un número, FALSE en caso contrario.
     */
    public boolean isDigit(String text) {
        // Only one-char strings can match, so "" and "12" give false.
        if (text.length()==1) {
            return Character.isDigit(text.charAt(0));
        }
        return false;
    }

    /**
     * Indica si el parámetro es un caracter letra.
     *
     * @param ch caracter a comprobar.
     * @return TRUE en caso de que sea una letra, FALSE en caso contrario.
     */
    public boolean isLetter(char ch) {
        return Character.isLetter(ch);
    }

    /**
     * Indica si el parámetro es un caracter letra.
     *
     * @param text cadena a comprobar.
     * @return TRUE en caso de que sea un letra, FALSE en caso contrario.
     */
    public boolean isLetter(String text) {
        // Only one-char strings can match, so "" and "ab" give false.
        if (text.length()==1) {
            return Character.isLetter(text.charAt(0));
        }
        return false;
    }

    /**
     * Separa un comentario por un caracter determinado.
     *
     * @param comment comentario a separar.
     * @param p_separator caracteres separadores.
     * @return líneas de comentario.
     */
    public List<String> split(String comment, String p_separator) {
        // Every char of p_separator is a separator. Tokens are trimmed, so "a, ,b" split on ","
        // gives "a", "" and "b".
        StringTokenizer tok = new StringTokenizer(comment, p_separator);
        List<String> commts = new ArrayList<>();
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken().trim();
            commts.add(token);
        }
        return commts;
    }

    /**
     * Lee el contenido del fichero crea una sola cadena con su contenido.
     *
     * @param filename nombre del fichero a leer.
     * @return cadena con el contenido del fichero.
     */
    public String readFile(String filename) {
        char buffer[] = new char[4096];
        StringBuffer sb = new StringBuffer();
        try {
            // Reads with the platform default charset in 4096-char chunks. FileNotFoundException
            // is caught before IOException, its superclass, because the reverse order does not
            // compile.
            try (FileReader reader = new FileReader(new File(filename))) {
                int l;
                while ((l = reader.read(buffer)) >=0 ) {
                    sb.append(buffer, 0, l);
                }
            }
        } catch (FileNotFoundException e) {
            throw new CodegenException("file not found:'" + filename + "'", e);
        } catch (IOException e) {
            throw new CodegenException("io error on file:'" + filename + "'", e);
        }
        return sb.toString();
    }

    /**
     * Divide un texto ya leido en lineas.
     *
     * @param text texto donde están todas las líneas.
     * @return List con todas las líneas leidas.
     */
    public List<String> splitLines(String text) {
        try {
            BufferedReader reader = new BufferedReader(new StringReader(text));
            List<String> lines = new ArrayList<>();
            // Splits on \n, \r and \r\n and drops the terminators. A trailing line break does not
            // add an empty last line.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            throw new CodegenException("error in splitLines", e);
        }
    }
}
