/*
 * Parses one source with both the QDox 7 and QDox 8 builders and checks that MergeUtils copies the
 * QDox 8 generic values onto the QDox 7 field, return and parameter types, matching members even
 * across overloads.
 */
package com.draviza.tools.codegen.reflect;

import com.draviza.tools.codegen.reflect.qdox7.JavaDocBuilder7;
import com.draviza.tools.codegen.reflect.qdox8.JavaDocBuilder8;
import com.thoughtworks.qdox7.model.JavaClass;
import com.thoughtworks.qdox7.model.JavaMethod;

import java.io.StringReader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MergeUtilsTest {

  /**
   * Box has a constructor, a generic field and return type, and put overloads that differ in array
   * dimension and in type argument.
   */
  private static final String SOURCE = "package m;\nimport java.util.*;\npublic class Box {\n"
      + "  List<String> items;\n  public Box(Map<String, Integer> seed) {}\n"
      + "  public List<String> get() { return null; }\n  public void put(List<String>[] many) {}\n"
      + "  public void put(List<Integer> one) {}\n  public void name(String name) {}\n}\n";

  @Test
  public void copiesGenericValuesOfMatchingMembers() {
    // The QDox 7 class receives the values; the QDox 8 class of the same text supplies them.
    final JavaClass box = new JavaDocBuilder7().addSource( new StringReader( SOURCE ) ).getClasses()[0];
    MergeUtils.mergeJavaClass( box, new JavaDocBuilder8().addSource( new StringReader( SOURCE ) ).getClasses()[0] );
    // The constructor comes first here, so index 0 holds its Map parameter.
    final JavaMethod[] methods = box.getMethods();

    assertEquals( "java.util.List<java.lang.String>", box.getFields()[0].getType().getGenericValue() );
    assertEquals( "java.util.Map<java.lang.String,java.lang.Integer>", param( methods[0] ) );
    assertEquals( "java.util.List<java.lang.String>", methods[1].getReturns().getGenericValue() );
    // Overloads that differ in array dimensions each get their own value.
    assertEquals( "java.util.List<java.lang.String>", param( methods[2] ) );
    assertEquals( "java.util.List<java.lang.Integer>", param( methods[3] ) );
    // "String" is not resolved by the QDox 7 model: it is matched by its simple name.
    assertEquals( "String", methods[4].getParameters()[0].getType().getValue() );
    assertEquals( "java.lang.String", param( methods[4] ) );
  }

  /**
   * The generic value of the first parameter's type.
   */
  private static String param(JavaMethod method) {
    return method.getParameters()[0].getType().getGenericValue();
  }

}
