package flipboard.util

import flipboard.model.SectionPageTemplate

/** A section page template with the weight it gets when a template is picked at random. */
data class SectionPageTemplateProb(val sectionPageTemplate: SectionPageTemplate, val probability: Int)
