package matching

typealias RegexMatcher = Regex
