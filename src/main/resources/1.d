story_hero.png
悟空：哈哈，路通了！这点小事难不倒俺老孙。
story_monk.png
师父：善哉善哉。天色不早，我们去水帘洞歇歇脚吧。
