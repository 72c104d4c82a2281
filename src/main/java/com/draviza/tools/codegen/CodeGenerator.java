package com.draviza.tools.codegen;

import java.io.File;
import java.util.Map;

/**
 * Interfaz para el generador genérico de código.
 */
public interface CodeGenerator {
    /**
     * Establece los grupos de código que se va a utilizar.
     *
     * @param p_basedir directorio base sobre el que leer el código fuente.
     * @param p_allfiles lista global con todos los ficheros posibles
     * @param p_makefiles lista de ficheros que se van a procesar.
     */
    public void setMakeSet(File p_basedir, String[] p_allfiles,String[] p_makefiles);

    /**
     * Abstracción de lo que ha de devolver un leedor de código fuente.
     */
    public Object readInstance(File p_source);

    /**
     * Devuelve todos los ficheros fuentes.
     */
    public Map<String, Object> readAll();

    /**
     * Devuelve los helpers disponibles.
     */
    public Map<String, Object> helpers();
}
