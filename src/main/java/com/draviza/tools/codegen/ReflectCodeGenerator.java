package com.draviza.tools.codegen;

import com.draviza.tools.codegen.exception.CodegenException;
import com.draviza.tools.codegen.reflect.MergeUtils;
import com.draviza.tools.codegen.reflect.qdox7.ClassLibrary7;
import com.draviza.tools.codegen.reflect.qdox7.JavaDocBuilder7;
import com.draviza.tools.codegen.reflect.qdox8.ClassLibrary8;
import com.draviza.tools.codegen.reflect.qdox8.JavaDocBuilder8;
import com.thoughtworks.qdox7.model.JavaClass;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.tools.ant.BuildException;

/**
 * Generador de código que utiliza como fuente de información el código 
 * fuente transformado por la librería reflect/qdox.
 */
public class ReflectCodeGenerator implements CodeGenerator {
    /**
     * Dirección base para buscar el código fuente
     */
    private File basedir = null;
    /**
     * Rutas del classpath que no son fuentes que tiene que leer.
     */
    private String[] classpaths = null;
    /**
     * Lista de todos los ficheros sobre los que hay que generar el código
     */
    private String[] allfiles = null;
    /**
     * Lista de los ficheros que se van a procesar.
     */
    private String[] makefiles = null;
    /**
     * Mapa con instancias de clases ya procesadas.
     */
    private Map<String, Object> makeMap = new TreeMap<>();
    /**
     * Generador para el parseo.
     */
    private JavaDocBuilder7 builder7 = new JavaDocBuilder7();
    /**
     * Second parser, run over the same files as builder7. Its result for each file goes to
     * MergeUtils.mergeJavaClass together with the builder7 class, and only the builder7 class is
     * stored.
     */
    private JavaDocBuilder8 builder8 = new JavaDocBuilder8();

    /**
     * Construye un ReflectGenerator.
     */
    public ReflectCodeGenerator() {
    }

    /**
     * Construye un ReflectGenerator con los directorios donde se encuentra el
     * código que hay que utilizar. Se utilizá para trabajar con códigos que
     * pueden utilizar clases que no van a ser procesadas.
     *
     * @param p_classpaths lista de directorios a utilizar
     */
    public ReflectCodeGenerator(String[] p_classpaths) {
        // The array reference is kept, not copied. The first call to readInstances adds these
        // paths to both class libraries.
        classpaths = p_classpaths;
    }

    /**
     * Establece los grupos de código que se va a utilizar.
     *
     * @param p_basedir directorio base sobre el que leer el código fuente.
     * @param p_allfiles lista global con todos los ficheros posibles
     * @param p_makefiles lista de ficheros que se van a procesar.
     */
    public void setMakeSet(File p_basedir, String[] p_allfiles,
    String[] p_makefiles) {
        basedir = p_basedir;
        allfiles = p_allfiles;
        makefiles = p_makefiles;
    }

    /**
     * Lee la una instancia a partir de un fichero.
     *
     * @param p_source nombre del fichero a leer.
     */
    public Object readInstance(File p_source) {
        // makeMap is keyed by absolute path, because it is only filled by readInstances with
        // uriKey true. A relative or differently spelled File still resolves through
        // getAbsoluteFile.
        JavaClass clazz = (JavaClass) makeMap.get(
        p_source.getAbsoluteFile().toString());
        if (clazz == null) {
            // Files in allfiles but not in makefiles are only registered by class name with
            // library7, so they can be resolved without being parsed. allfiles and makefiles must
            // both be set through setMakeSet first.
            Set<String> skippedSet = new HashSet<>();
            arrayToCollection(allfiles, skippedSet);
            Set<String> makeSet = new HashSet<>();
            arrayToCollection(makefiles, makeSet);
            skippedSet.removeAll(makeSet);
            ClassLibrary7 library7 = builder7.getClassLibrary();
            Iterator<String> i = skippedSet.iterator();
            while (i.hasNext()) {
                String file = i.next();
                if (file.endsWith(".java")) {
                    // Drops the 5 characters of ".java" and turns the platform separator into
                    // dots. With '/' as separator, "com/a/B.java" becomes "com.a.B".
                    String strClazz = file.substring(0, file.length() - 5);
                    strClazz = strClazz.replace(File.separatorChar, '.');
                    library7.addClass(strClazz);
                }
            }
            // The whole map is replaced, so every lookup that misses parses all of makefiles
            // again.
            makeMap = readInstances(makefiles, true);
            clazz = (JavaClass) makeMap.get(p_source.getAbsoluteFile().toString());
        }
        // Still missing after a full reload means the file is not in makefiles under basedir.
        if (clazz == null) {
            throw new CodegenException(
            "internal error, source not found: " + p_source.getAbsoluteFile());
        }
        return clazz;
    }

    /**
     * Lee la lista de ficheros indicada sobre el directorio base activo.
     *
     * @param files a leer
     * @param uriKey true devuelve las claves como uri
     */
    public Map<String, Object> readInstances(String[] files, boolean uriKey) {
        // Añadimos las rutas de las librerías extra.
        if (classpaths != null) {
            ClassLibrary7 library7 = builder7.getClassLibrary();
            ClassLibrary8 library8 = builder8.getClassLibrary();
            for (int i = 0; i < classpaths.length; i++) {
                library7.addClassPath(new File(classpaths[i]));
                library8.addClassPath(new File(classpaths[i]));
            }
            // Added once: after a class is loaded, library7 takes no more paths.
            classpaths = null;
        }
        
        // Generamos el mapa con las clases creadas para utilizarlas en la
        // generación de código.
        Map<String, Object> map = new TreeMap<>();
        for (int i = 0; i < files.length; i++) {
            String filename = files[i];
            File file = new File(basedir, filename);
            JavaClass clazz;
            try {
                // Only the first class of each file is kept. A parse failure in either builder, or
                // a file with no class, surfaces as a BuildException naming the file.
                clazz = builder7.addSource(file).getClasses()[0];
                com.thoughtworks.qdox8.model.JavaClass clazz8 = builder8.addSource(file).getClasses()[0];
                MergeUtils.mergeJavaClass(clazz, clazz8);
            } catch (Exception x) {
                throw new BuildException("\"" + filename + "\": " + x.getMessage(), x);
            }
            // The absolute path matches the lookup in readInstance. The relative name is the one
            // readAll hands to templates.
            String key = uriKey ? file.getAbsoluteFile().toString() : filename;
            map.put(key, clazz);
        }
        return map;
    }

    /**
     * @see com.draviza.tools.codegen.CodeGenerator#readAll()
     */
    public Map<String, Object> readAll() {
        // Keys are the relative names as given, and makeMap is left untouched.
        return readInstances(allfiles, false);
    }

    /**
     * Construye la lista de todos los ficheros que hay que utilizar.
     *
     * @param files lista de ficheros
     * @param fileSet conjunto donde se añadirá el conjunto.
     */
    private void arrayToCollection(String[] files, Set<String> fileSet) {
        for (int j = 0; j < files.length; j++) {
            fileSet.add(files[j]);
        }
    }

    /**
     * No devuelve ningún helpers
     */
    public Map<String, Object> helpers() {
        // Callers get null here, not an empty map.
        return null;
    }
}
