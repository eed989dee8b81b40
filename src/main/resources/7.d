story_hero.png
悟空：好一根如意金箍棒，可大可小，正合俺用！
story_monk.png
师父：有了兵器，路上也多一分把握。
