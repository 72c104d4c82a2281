// ${destination.filename} from ${source.filename}, by ${params.author}
class ${fmkUtilities("javaClass", source.filename)} in package ${utilities.javaPackage(source.filename)}
<#list model.fields as field>
field ${helpers.text.firstToUpperCase(field.name)}: ${field.type.genericValue}
</#list>
<#list model.methods as method>
method ${method.name}(<#list method.parameters as p>${p.type.genericValue}<#sep>, </#list>): ${method.returns.genericValue}
</#list>
