/*
 * Read-only bundle of string resource ids, image path and resource, and optional preloaded texts
 * for one notification template.
 */
package push

import com.galsatro.weight.loss.lazy.jathlehem.R

class PushContent(
    val contentIds: List<Int>,
    val titleRes: Int,
    val subtitleRes: Int,
    val buttonRes: Int,
    val imgPath: String,
    val imgRes: Int = R.mipmap.ic_launcher,
    val texts:List<String>? = null,
)
