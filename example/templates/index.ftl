<#list models as m>
${m.filename}: ${m.model.fullyQualifiedName}
</#list>
