<#assign method = model.methods?filter(m -> m.public)[methodNumber]>
${model.name}.${method.name} is public method number ${methodNumber}
